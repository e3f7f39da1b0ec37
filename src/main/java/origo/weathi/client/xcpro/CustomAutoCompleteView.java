/*
 * An autocomplete field whose suggestions are Site objects: picking one records the site's
 * latitude, longitude and elevation, sets selectionMade and puts the site's name in the box. An
 * optional progress bar can be shown or hidden while suggestions load.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import origo.weathi.model.Site;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {

   private ProgressBar loadingIndicator;
   private float selectedLongitude, selectedLatitude, selectedElevation;
   private String logTag = "CustomAutoCompleteView";
   /**
    * Set to true on every selection and never cleared by this class, so code that reuses the field
    * must reset it itself.
    */
   public boolean selectionMade = false;

   public CustomAutoCompleteView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Does nothing until setLoadingIndicator has supplied a bar; hideLoading uses INVISIBLE, which
    * keeps the bar's space in the layout.
    */
   public void showLoading() {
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
      selectionMade = true;
      // Adapter items must be Site, otherwise this throws ClassCastException.
      Site item = (Site) object;
      Log.v(logTag, "takeOff.name:" + item.name + " " + item.lat + " " + item.lon);
      selectedLatitude = item.lat;
      selectedLongitude = item.lon;
      selectedElevation = item.altitude;
      return item.name;
   }

   // Filtering always runs with an empty prefix
   @Override
   protected void performFiltering(CharSequence text, int keyCode) {
      // The typed text never reaches the base class, so the list shows whatever the adapter's
      // filter returns for an empty prefix.
      super.performFiltering("", keyCode);
   }

   @Override
   protected void replaceText(CharSequence text) {
      super.replaceText(text);
   }

   public void setLoadingIndicator(ProgressBar progressBar) {
      this.loadingIndicator = progressBar;
   }
}
