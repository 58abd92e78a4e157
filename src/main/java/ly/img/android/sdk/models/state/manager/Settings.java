/*
 * Base for parcelable state models whose @RevertibleField fields can be snapshotted and restored
 * by reflection. saveInitState walks the class and all its superclasses and stores each annotated
 * field's value, copied through a Parcel when the annotation asks for it. revertState writes the
 * stored values back, copying them again, and then dispatches EVENT_REVERTED. The Parcel form
 * starts with the event enum's class name; subclasses call super.writeToParcel and then append
 * their own fields.
 */
package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.sdk.models.state.RevertibleField;

/**
 * A parcelable state model whose @RevertibleField fields can be saved and restored.
 */
public abstract class Settings<E extends Enum<E>> extends StateObservable<E> implements Parcelable {
    public static final int EVENT_REVERTED = 2147483645;
    public static final int EVENT_INVALID = 2147483646;

    private final Class<E> eventClass;
    /**
     * Keyed by Field. Each save overwrites the stored value per field, and entries are never
     * removed. Before the first save, revertState only dispatches its event.
     */
    private final HashMap<Field, Object> initState = new HashMap<Field, Object>();

    protected Settings(Class<E> eventClass) {
        this.eventClass = eventClass;
    }

    @SuppressWarnings("unchecked")
    protected Settings(Parcel in) {
        try {
            // The name written by writeToParcel is loaded back, and a missing class is rethrown
            // unchecked.
            eventClass = (Class<E>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(eventClass.getName());
    }

    public void saveInitState() {
        try {
            // Walking superclasses also picks up annotated fields declared in parent classes.
            for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    RevertibleField revertible = field.getAnnotation(RevertibleField.class);
                    if (revertible != null) {
                        // Needed for private fields. revertState relies on it having been done
                        // here, because it reuses the same Field objects.
                        field.setAccessible(true);
                        Object value = field.get(this);
                        // Uncopied values are stored by reference, so a mutable object changed
                        // later changes the snapshot as well.
                        initState.put(field, isCopied(revertible) ? copy(value) : value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void revertState() {
        try {
            for (Map.Entry<Field, Object> entry : initState.entrySet()) {
                Field field = entry.getKey();
                // A fresh copy each time, so the saved object itself is never handed out.
                Object value = isCopied(field.getAnnotation(RevertibleField.class)) ? copy(entry.getValue()) : entry.getValue();
                field.set(this, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The event is dispatched only after every field has been restored.
        dispatchEvent(EVENT_REVERTED);
    }

    public void invalidateState() {
        dispatchEvent(EVENT_INVALID);
    }

    private static boolean isCopied(RevertibleField revertible) {
        return revertible.copyValue() || revertible.deepCopy();
    }

    /**
     * Copies a Parcelable through a Parcel round trip and its CREATOR.
     */
    private static Object copy(Object value) {
        // null is returned as null without creating a Parcel.
        if (value == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            ((Parcelable) value).writeToParcel(parcel, 0);
            // Rewinds the Parcel so createFromParcel reads from the start of what was just
            // written.
            parcel.setDataPosition(0);
            // getField finds only a public CREATOR, looked up on the value's runtime class.
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) value.getClass().getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            // The Parcel is recycled in finally, even when copying throws.
            parcel.recycle();
        }
    }
}
