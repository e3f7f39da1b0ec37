/*
 * Wraps a LinearLayout whose first child is an ImageView, and keeps a selected flag in step with
 * which of three image resources that icon shows. select, showDefault and lock set the image and
 * the flag together. updateIcon reapplies the image from the flag alone, and setPosition moves the
 * whole container.
 */
package origo.weathi.client.xcpro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class DraggableIcon {

    /**
     * Set true by both select and lock, so isSelected cannot tell a locked icon from a selected
     * one.
     */
    boolean selected=false;
    float anchorX, anchorY;
    ImageView icon;
    LinearLayout container;
    int defaultIconRes, activeIconRes;
    int lockedIconRes;

    public DraggableIcon(View layout, int defImg, int selectedImg){
        container = (LinearLayout) layout;
        // Unchecked casts: layout must be a LinearLayout whose child at index 0 is an ImageView.
        icon = (ImageView) container.getChildAt(0);
        defaultIconRes = defImg;
        activeIconRes = selectedImg;
    }

    public DraggableIcon(View layout, int defImg, int selectedImg, int lockedImg){
        container = (LinearLayout) layout;
        icon = (ImageView) container.getChildAt(0);
        defaultIconRes = defImg;
        activeIconRes = selectedImg;
        lockedIconRes = lockedImg;
    }

    /**
     * Sets only container; icon and the resource ids stay unset.
     */
    public DraggableIcon(View layout){
        container = (LinearLayout) layout;
    }

    public boolean isSelected(){

        return selected;
    }


    public void updateIcon(){

        // After lock the flag is true, so redrawing here shows activeIconRes, not lockedIconRes.
        if(selected)
            icon.setImageResource(activeIconRes);
        else
            icon.setImageResource(defaultIconRes);
    }


    public void setAnchor (float x, float y){

        anchorX = x;
        anchorY = y;
    }

    public void setPosition (float x, float y){

        container.setX(x);
        container.setY(y);
    }

    public void showDefault() {
        icon.setImageResource(defaultIconRes);
        selected = false;
    }

    public void select() {
        icon.setImageResource(activeIconRes);
        selected = true;
    }


    public void lock() {
        icon.setImageResource(lockedIconRes);
        selected = true;
    }
}
