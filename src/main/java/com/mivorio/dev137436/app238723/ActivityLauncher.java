/*
 * Opens app screens in two ways: from an Intent the caller already built, or from a class name
 * looked up inside the app's own package. Each Intent launch first calls
 * LifecycleHelper.countAction, then passes a new LaunchRequest to LifecycleHelper.launch.
 */
package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launchIntent(final Activity activity, final Intent intent) {
        LifecycleHelper.countAction();
        LifecycleHelper.launch(activity, new LaunchRequest(activity, intent));
    }

    public static void launchByName(final Activity activity, final String name, final String actTitle) {

        // name is relative to the package: for a name Settings, the class looked up is the package
        // name followed by .Settings.
        final String className = activity.getPackageName() + "." + name;

        try {
            final Class<?> activityClass = Activity.class;
            final Class<?> runClass = Class.forName(className);

            // Activity subclasses start with FLAG_ACTIVITY_CLEAR_TOP. Any other class needs a
            // no-argument constructor, and each declared method named runIntent is then called
            // with the activity as its only argument.
            if (activityClass.isAssignableFrom(runClass)) {
                final Intent intent = new Intent(activity, runClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.countAction();
                LifecycleHelper.launch(activity, new LaunchRequest(activity, intent));
            } else {
                final Object runObj = runClass.newInstance();
                for (Method m : runClass.getDeclaredMethods()) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            m.invoke(runObj, activity);
                        } catch (InvocationTargetException e) {
                            // Ignore.
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            final String message = "Unknown class '" + className + "' for '" + actTitle + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
            // Ignore.
        }
    }
}
