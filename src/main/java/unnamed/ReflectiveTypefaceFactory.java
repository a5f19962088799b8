/*
 * Builds a Typeface from one font family by calling Typeface's non-public
 * createFromFamiliesWithDefault through reflection. The method handle is looked up first, then
 * used each time a typeface is created.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Typeface factory using Reflection. */
public class ReflectiveTypefaceFactory extends TypefaceCompatApi26Impl {

    @Override
    public Typeface createFromFamiliesWithDefault(Object family) {
        try {
            // The method takes an array of families, so the single family is wrapped in an array
            // of length one.
            Object familyArray = Array.newInstance(mFontFamily, 1);
            Array.set(familyArray, 0, family);
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, familyArray, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyClass) throws NoSuchMethodException {
        Class<Typeface> typefaceClass = Typeface.class;
        // The parameter type is an array of familyClass, so the array class is taken from a
        // throwaway instance; setAccessible is needed because the method is not public.
        Object familyArray = Array.newInstance(familyClass, 1);
        Method buildMethod = typefaceClass.getDeclaredMethod(
            "createFromFamiliesWithDefault",
            familyArray.getClass(), String.class, int.class, int.class);
        buildMethod.setAccessible(true);
        return buildMethod;
    }
}
