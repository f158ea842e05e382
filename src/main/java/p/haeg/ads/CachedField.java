/*
 * Pairs a reflected Field with string keys (type name and declaring-class-qualified name) so that
 * a field can be matched and compared without the Field object. The Field is transient, and equals
 * and hashCode use only the category and the two strings. For example, an int field count declared
 * in class com.x.Foo gives fieldTypeName "int" and fieldName "com.x.Foo.count".
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.util.Objects;

public class CachedField {
    public CachedFieldType cachedType;
    public String fieldTypeName;
    public String fieldName;
    /**
     * Transient, so it is not part of serialized state; after deserialization it stays null until
     * setField supplies it, and hasField reports that.
     */
    public transient Field field;

    /**
     * Leaves every field unset; the name strings stay null until assigned directly.
     */
    public CachedField() {
    }

    public CachedField(Field field, CachedFieldType cachedType) {
        this.field = field;
        this.cachedType = cachedType;

        fieldTypeName = field.getType().getName();
        fieldName = field.getDeclaringClass().getName() + "." + field.getName();
    }

    public CachedFieldType getCachedType() {
        return cachedType;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Field getField() {
        return field;
    }

    public boolean hasField() {
        return getField() != null;
    }

    public boolean matchesField(@NonNull Field field) {

        // The type is checked first, so a field with the right name but a different type, such as
        // long instead of int, fails here.
        if (!field.getType().getName().equals(fieldTypeName)) {
            return false;
        }

        // Builds the same "Class.name" key the constructor stored, so a field of the same name in
        // a subclass does not match.
        if (!(field.getDeclaringClass().getName() + "." + field.getName()).equals(fieldName)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CachedField objectCachedValue = (CachedField) o;
        // Two entries with different Field objects but equal category, type name and qualified
        // name count as equal.
        return cachedType == objectCachedValue.cachedType && fieldTypeName.equals(objectCachedValue.fieldTypeName) && fieldName.equals(objectCachedValue.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cachedType, fieldTypeName, fieldName);
    }
}
