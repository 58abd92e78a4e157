package ly.img.android.sdk.models.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A Settings field saved by saveInitState and restored by revertState. With copyValue or deepCopy
 * the Parcelable value is copied through a Parcel round trip.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
    boolean copyValue() default false;

    boolean deepCopy() default false;
}
