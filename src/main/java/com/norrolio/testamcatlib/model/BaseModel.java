package com.norrolio.testamcatlib.model;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;

import java.lang.reflect.Field;

/**
 * Validation shared by the models: fields marked {@link Required} must hold a value.
 */
public class BaseModel {

    /**
     * Throws when a @Required field of the model, or of one of its superclasses, holds null. A
     * primitive field always holds a value, so it never fails the check.
     */
    public static void checkRequired(Object model) throws CriticalValueInvalidException {
        Class<?> modelClass = model.getClass();
        while (modelClass != null && modelClass != Object.class) {
            for (Field field : modelClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(Required.class) && !field.getType().isPrimitive()) {
                    Object value;
                    try {
                        field.setAccessible(true);
                        value = field.get(model);
                    } catch (IllegalAccessException e) {
                        AMLog.e(e);
                        continue;
                    }
                    if (value == null) {
                        throw new CriticalValueInvalidException(modelClass.getSimpleName() + "." + field.getName() + " is required but missing");
                    }
                }
            }
            modelClass = modelClass.getSuperclass();
        }
    }
}
