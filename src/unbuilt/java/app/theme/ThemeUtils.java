/*
 * Wraps a Context in a ContextThemeWrapper built from a style resource read from the view
 * attributes, then applies the theme from android:theme, or from the second theme attribute if
 * that is unset, on top of it. The context comes back unchanged when no style is found or the
 * context already uses that style.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import c1.b_2;

public class ThemeUtils {
    /**
     * Order matters: themeResourceId reads index 0 as android:theme and index 1 as the fallback.
     */
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            b_2.T,
    };

    private static final int[] styleAttrs = {
            b_2.w,
    };

    private static int themeResourceId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int appTheme = a.getResourceId(/* index= */ 0, 0);
        int materialComponentsTheme = a.getResourceId(/* index= */ 1, 0);
        a.recycle();

        // 0 means the attribute is unset, so android:theme wins whenever it is present.
        return appTheme == 0 ? materialComponentsTheme : appTheme;
    }

    private static int styleResourceId(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        // The style can come from the attributes, the defStyleAttr theme attribute or defStyleRes.
        // The result is 0 when none of them supplies it.
        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int appTheme = a.getResourceId(/* index= */ 0, 0);
        a.recycle();

        return appTheme;
    }

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        int styleResourceId = styleResourceId(context, attrs, defStyleAttr, defStyleRes);

        boolean isContextThemeWrapper =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == styleResourceId;
        // Nothing to wrap when there is no style resource or the context already uses it.
        if (styleResourceId == 0 || isContextThemeWrapper) {
            return context;
        }
        Context wrapped = new ContextThemeWrapper(context, styleResourceId);

        int themeResourceId = themeResourceId(context, attrs);
        if (themeResourceId != 0) {
            // Passing true lets the theme's values replace the style's for attributes that both
            // define.
            wrapped.getTheme().applyStyle(themeResourceId, true);
        }
        return wrapped;
    }
}
