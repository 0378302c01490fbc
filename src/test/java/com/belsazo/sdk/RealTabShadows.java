/*
 * Shadows that send Robolectric's calls on TabActivity, TabHost and TabHost.TabSpec back to the
 * framework's own methods, and a LocalActivityManager shadow that builds each tab's activity with
 * Robolectric. Each shadow method reaches the real object through a reflector interface whose
 * @Direct methods run the framework code and skip the shadow. TabActivities keeps the activities
 * it builds by tab id, so a second start under the same id gets the same activity and window back.
 */
package com.belsazo.sdk;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity and TabHost shadows keep tabs in a list and start no tab content;
 * these let the framework's real tab code run, so the tabs show their indicators and activities.
 */
public class RealTabShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowTabActivity {
        /**
         * Injected by Robolectric with the TabActivity this shadow belongs to.
         */
        @RealObject private TabActivity real;

        @Implementation
        @Override
        protected TabHost getTabHost() {
            // @Direct runs TabActivity's own getTabHost; calling real.getTabHost() here would come
            // straight back into this shadow.
            return reflector(TabActivityReflector.class, real).getTabHost();
        }

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            return reflector(TabActivityReflector.class, real).getTabWidget();
        }
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowTabHost {
        @RealObject private TabHost real;

        /**
         * Built on each call around the TabHost this shadow belongs to.
         */
        private TabHostReflector direct() {
            return reflector(TabHostReflector.class, real);
        }

        /**
         * Each override forwards to the same framework method, so tab specs, the current tab and
         * the change listener are kept by the real TabHost's code.
         */
        @Implementation @Override protected TabHost.TabSpec newTabSpec(String tag) { return direct().newTabSpec(tag); }
        @Implementation @Override protected void addTab(TabHost.TabSpec spec) { direct().addTab(spec); }
        @Implementation @Override protected void setCurrentTab(int index) { direct().setCurrentTab(index); }
        @Implementation @Override protected void setCurrentTabByTag(String tag) { direct().setCurrentTabByTag(tag); }
        @Implementation @Override protected int getCurrentTab() { return direct().getCurrentTab(); }
        @Implementation @Override protected String getCurrentTabTag() { return direct().getCurrentTabTag(); }
        @Implementation @Override protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) { direct().setOnTabChangedListener(l); }
        @Implementation @Override protected View getCurrentView() { return direct().getCurrentView(); }
        @Implementation @Override protected TabWidget getTabWidget() { return direct().getTabWidget(); }
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec extends ShadowTabHost.ShadowTabSpec {
        @RealObject private TabHost.TabSpec real;

        private TabSpecReflector direct() {
            return reflector(TabSpecReflector.class, real);
        }

        /**
         * Only these four TabSpec methods go to the framework; the rest keep ShadowTabSpec's
         * behaviour.
         */
        @Implementation @Override protected String getTag() { return direct().getTag(); }
        @Implementation @Override protected TabHost.TabSpec setIndicator(View view) { return direct().setIndicator(view); }
        @Implementation @Override protected TabHost.TabSpec setIndicator(CharSequence label) { return direct().setIndicator(label); }
        @Implementation @Override protected TabHost.TabSpec setContent(Intent intent) { return direct().setContent(intent); }
    }

    @ForType(TabHost.TabSpec.class)
    interface TabSpecReflector {
        @Direct String getTag();
        @Direct TabHost.TabSpec setIndicator(View view);
        @Direct TabHost.TabSpec setIndicator(CharSequence label);
        @Direct TabHost.TabSpec setContent(Intent intent);
    }

    /** Starts a tab's activity the way Robolectric starts activities, as the framework's thread can't here. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * Tab id to the activity built for it; each id is built once.
         */
        private final Map<String, Activity> started = new HashMap<>();
        /**
         * The activity of the latest startActivity call, null before the first.
         */
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // A known id skips building: its intent is then not read, and the activity runs no
            // lifecycle step again.
            current = started.get(id);
            if (current == null) {
                try {
                    // The activity class comes from the intent's component, so an intent without
                    // one fails with NullPointerException, and a class that isn't an Activity
                    // fails in asSubclass with ClassCastException.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // Not made visible on its own: the tab host shows its window inside the tab content.
                    current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
                } catch (ClassNotFoundException e) {
                    // A class missing from the classpath surfaces as IllegalStateException,
                    // because startActivity declares no checked exception.
                    throw new IllegalStateException(e);
                }
                started.put(id, current);
            }
            return current.getWindow();
        }

        /**
         * null for an id never started.
         */
        @Implementation protected Activity getActivity(String id) { return started.get(id); }
        @Implementation protected Activity getCurrentActivity() { return current; }
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct TabHost getTabHost();
        @Direct TabWidget getTabWidget();
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct TabHost.TabSpec newTabSpec(String tag);
        @Direct void addTab(TabHost.TabSpec spec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener l);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
    }
}
