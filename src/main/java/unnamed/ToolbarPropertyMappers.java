/*
 * Static helpers that register Toolbar attributes with an android.view.inspector PropertyMapper
 * and save a ViewPager2's styleable attribute data. Each map method passes one attribute name and
 * the caller's attribute id to the mapper. It returns the property id the mapper assigns, which a
 * PropertyReader later needs in order to report that property's value. The mapper method chosen
 * decides how the value is typed.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inspector.PropertyMapper;

import androidx.viewpager2.widget.ViewPager2;

public abstract class ToolbarPropertyMappers {
    /**
     * Text, drawables and the menu go through mapObject, so their values are reported as objects.
     */
    public static int mapCollapseContentDescription(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("collapseContentDescription", i);
    }

    public static int mapCollapseIcon(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("collapseIcon", i);
    }

    /**
     * Insets are mapped with mapInt, so each reported value is a plain int.
     */
    public static int mapContentInsetEnd(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetEnd", i);
    }

    public static int mapContentInsetEndWithActions(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetEndWithActions", i);
    }

    public static int mapContentInsetLeft(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetLeft", i);
    }

    public static int mapContentInsetRight(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetRight", i);
    }

    public static int mapContentInsetStart(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetStart", i);
    }

    public static int mapContentInsetStartWithNavigation(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetStartWithNavigation", i);
    }

    public static int mapLogo(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("logo", i);
    }

    public static int mapLogoDescription(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("logoDescription", i);
    }

    public static int mapMenu(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("menu", i);
    }

    public static int mapNavigationContentDescription(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("navigationContentDescription", i);
    }

    public static int mapNavigationIcon(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("navigationIcon", i);
    }

    /**
     * popupTheme uses mapResourceId, so it is reported as a resource reference rather than as a
     * raw number.
     */
    public static int mapPopupTheme(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapResourceId("popupTheme", i);
    }

    /**
     * Passes 0 for both the default style attribute and the default style resource, so no default
     * style is recorded with the given AttributeSet and TypedArray.
     */
    public static void saveAttributes(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, 0, 0);
    }

    public static int mapSubtitle(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("subtitle", i);
    }

    public static int mapTitle(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("title", i);
    }

    /**
     * Title margins are mapped with mapInt, the same way as the insets.
     */
    public static int mapTitleMarginBottom(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("titleMarginBottom", i);
    }

    public static int mapTitleMarginEnd(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("titleMarginEnd", i);
    }

    public static int mapTitleMarginStart(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("titleMarginStart", i);
    }

    public static int mapTitleMarginTop(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("titleMarginTop", i);
    }
}
