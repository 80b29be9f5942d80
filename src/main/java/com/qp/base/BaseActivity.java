/*
 * Base for the SDK's own screens. onCreate registers the activity with QPSdkManager, then lays out
 * and binds views by resource name, so subclasses need no generated R ids.
 */
package com.qp.base;

import android.app.Activity;
import android.os.Bundle;

import com.qp.QPSdkManager;
import com.qp.annotation.Annotation;

import java.lang.reflect.Field;

/**
 * Sets the layout named by layout(), gives each @Annotation field its view by id name, then
 * calls set_context.
 */
public abstract class BaseActivity extends Activity {

    public abstract String layout();

    public abstract void set_context(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so a wait dialog from getProgressDialog belongs to this activity.
        // QPSdkManager.init must have run, or this throws.
        QPSdkManager.get_sdk_manager().set_activity(this);
        setContentView(getResources().getIdentifier(layout(), "layout", getPackageName()));
        // getDeclaredFields sees only the concrete class's own fields, not those declared in a
        // superclass between it and BaseActivity.
        for (Field field : getClass().getDeclaredFields()) {
            Annotation annotation = field.getAnnotation(Annotation.class);
            if (annotation != null) {
                // Lets private fields be bound too.
                field.setAccessible(true);
                try {
                    field.set(this, findViewById(getResources().getIdentifier(annotation.id(), "id", getPackageName())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Runs last, so the subclass already sees its annotated fields set.
        set_context(savedInstanceState);
    }
}
