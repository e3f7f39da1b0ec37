package origo.weathi.client.xcpro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.d_2;

import app.astro.LocationItem;

/**
 * An autocomplete field that remembers the coordinates and elevation of the item the user picked.
 */
public class CustomAutoCompleteView extends d_2 {

   private ProgressBar loadingIndicator;
   private float selectedLongitude, selectedLatitude, selectedElevation;
   private String logTag = "CustomAutoCompleteView";
   public boolean selectionMade = false;

   public CustomAutoCompleteView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void showLoading() {
      // The indicator is optional until setLoadingIndicator is called. Hiding uses INVISIBLE, so
      // its layout space stays reserved.
      if (loadingIndicator != null) {
         loadingIndicator.setVisibility(View.VISIBLE);
      }
   }

   public void hideLoading() {
      if (loadingIndicator != null) {
         loadingIndicator.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   protected CharSequence convertSelectionToString(Object object) {
      // Set on every pick; nothing in this class clears it.
      selectionMade = true;
      // Adapter items must be LocationItem, otherwise this throws ClassCastException.
      LocationItem item = (LocationItem) object;
      Log.v(logTag, "takeOff.name:" + item.name + " " + item.latitude + " " + item.longitude);
      selectedLatitude = item.latitude;
      selectedLongitude = item.longitude;
      selectedElevation = item.elevation;
      return item.name;
   }

   // Filtering always runs with an empty prefix
   @Override
   protected void performFiltering(CharSequence text, int keyCode) {
      // The typed text is dropped here, so any narrowing of the list must happen in the adapter.
      String filterText = "";
      super.performFiltering(filterText, keyCode);
   }

   @Override
   protected void replaceText(CharSequence text) {
      super.replaceText(text);
   }

   public void setLoadingIndicator(ProgressBar progressBar) {
      this.loadingIndicator = progressBar;
   }
}
