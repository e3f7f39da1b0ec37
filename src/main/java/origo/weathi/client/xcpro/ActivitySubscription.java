/*
 * Lets the user buy one of three subscriptions and shows each one's price, title and purchase
 * state. onCreate binds the views and wires each button to launch the billing flow for the product
 * at index 0, 1 or 2 of the shared data source. It then calls observeBilling. observeBilling
 * resets the buttons to a neutral look and registers this activity as owner of nine observers,
 * three per index, for purchase state, price and title. Index 0 feeds the 03 views, 1 the 06 views
 * and 2 the 12 views, matching the order of the product ids given to the data source in
 * AeroXCApplication.
 */
package origo.weathi.client.xcpro;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import origo.weathi.client.xcpro.billing.BillingDataSource;
import origo.weathixcpro.R;

import app.aero.chart.BaseActivity;

public class ActivitySubscription extends BaseActivity {

   private LinearLayout subscription06Button;
   private LinearLayout subscription03Button;
   private LinearLayout subscription12Button;
   private TextView price03Text;
   private TextView price06Text;
   private TextView price12Text;
   private TextView title03Text;
   private TextView title06Text;
   private TextView title12Text;
   private ImageView unlockImage;
   private TextView donateValidText;

   String logTag = "ActivitySubscription";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_subscription);

      subscription03Button = this.findViewById(R.id.button_subscription_m03);
      subscription06Button = this.findViewById(R.id.button_subscription_m06);
      subscription12Button = this.findViewById(R.id.button_subscription_m12);

      price03Text = this.findViewById(R.id.textView_type00_03m_price);
      price06Text = this.findViewById(R.id.textView_type00_06m_price);
      price12Text = this.findViewById(R.id.textView_type00_12m_price);
      title03Text = this.findViewById(R.id.textView_type00_03m_title);
      title06Text = this.findViewById(R.id.textView_type00_06m_title);
      title12Text = this.findViewById(R.id.textView_type00_12m_title);

      unlockImage = this.findViewById(R.id.imageView_unlock);
      donateValidText = this.findViewById(R.id.donate_textView_subs_valid);

      // The data source comes from the holder that AeroXCApplication creates in its onCreate, so
      // this cast needs that class to be the app's Application. Each listener reads skus only when
      // clicked, so skus must by then hold an entry at every index used. The index chosen ties
      // each button to the product id at the same position.
      BillingDataSource dataSource = ((AeroXCApplication) getApplication()).billingHolder.dataSource;
      subscription03Button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dataSource.launchBillingFlow(ActivitySubscription.this, dataSource.skus.get(0));
         }
      });

      subscription06Button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dataSource.launchBillingFlow(ActivitySubscription.this, dataSource.skus.get(1));
         }
      });

      subscription12Button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dataSource.launchBillingFlow(ActivitySubscription.this, dataSource.skus.get(2));
         }
      });

      // Runs after all views are found, because observeBilling sets their backgrounds at once and
      // its observers write into them.
      observeBilling();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   /**
    * Only a true value changes the screen: the button takes the valid look, and the shared unlock
    * image and info text switch to their valid state. A false value only logs, so a button already
    * marked valid keeps that look, and the shared image and text stay as any earlier true value
    * left them. The Boolean is unboxed by the if, so a null value would throw a
    * NullPointerException.
    */
   private void updateSubscription03(Boolean hasSubscription) {
      if (hasSubscription) {
         subscription03Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
         setButton03Enabled(true);
         Log.v(logTag, "hasSubscription(0):" + hasSubscription);
         unlockImage.setImageResource(R.drawable.subscribe_thx);
         donateValidText.setText(R.string.subsription_info_valid);
      } else {
         Log.v(logTag, "hasSubscription(0b):" + hasSubscription);
      }
   }

   /**
    * Same rules as updateSubscription03, applied to index 1 and the 06 button; the unlock image
    * and info text are shared with the other two indexes.
    */
   private void updateSubscription06(Boolean hasSubscription) {
      if (hasSubscription) {
         subscription06Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
         setButton06Enabled(true);
         unlockImage.setImageResource(R.drawable.subscribe_thx);
         donateValidText.setText(R.string.subsription_info_valid);
         Log.v(logTag, "hasSubscription(1):" + hasSubscription);
      } else {
         Log.v(logTag, "hasSubscription(1b):" + hasSubscription);
      }
   }

   /**
    * Same rules as updateSubscription03, applied to index 2 and the 12 button, writing into the
    * same shared image and text.
    */
   private void updateSubscription12(Boolean hasSubscription) {
      if (hasSubscription) {
         subscription12Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
         setButton12Enabled(true);
         unlockImage.setImageResource(R.drawable.subscribe_thx);
         donateValidText.setText(R.string.subsription_info_valid);
         Log.v(logTag, "hasSubscription(2):" + hasSubscription);
      } else {
         Log.v(logTag, "hasSubscription(2b):" + hasSubscription);
      }
   }

   /**
    * Called by the price observer for index 0; the string is shown as delivered, with no
    * formatting here.
    */
   private void setPrice03(String price) {
      price03Text.setText(price);
      Log.v(logTag, "getSkuPrice(0):" + price);
   }

   private void setPrice06(String price) {
      price06Text.setText(price);
      Log.v(logTag, "getSkuPrice(1):" + price);
   }

   private void setPrice12(String price) {
      price12Text.setText(price);
      Log.v(logTag, "getSkuPrice(2):" + price);
   }

   /**
    * Called by the title observer for index 0; the 06 and 12 setters do the same for indexes 1 and
    * 2.
    */
   private void setTitle03(String title) {
      title03Text.setText(title);
      Log.v(logTag, "getSkuTitle(0):" + title);
   }

   private void setTitle06(String title) {
      title06Text.setText(title);
      Log.v(logTag, "getSkuTitle(1):" + title);
   }

   private void setTitle12(String title) {
      title12Text.setText(title);
      Log.v(logTag, "getSkuTitle(2):" + title);
   }

   /**
    * Picks the valid or the disabled background; the only caller shown passes true, from
    * updateSubscription03.
    */
   private void setButton03Enabled(boolean valid) {
      if (valid) {
         subscription03Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
      } else
         subscription03Button.setBackground(getDrawable(R.drawable.subscription_radius_item_disable));
   }

   private void setButton06Enabled(boolean valid) {
      if (valid) {
         subscription06Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
      } else
         subscription06Button.setBackground(getDrawable(R.drawable.subscription_radius_item_disable));
   }

   private void setButton12Enabled(boolean valid) {

      if (valid) {
         subscription12Button.setBackground(getDrawable(R.drawable.subscription_radius_item_valid));
      } else
         subscription12Button.setBackground(getDrawable(R.drawable.subscription_radius_item_disable));
   }

   /**
    * Every button first gets the neutral look, so until an observer reports true a button shows
    * neither valid nor disabled. Each observe call names this activity as owner and routes one
    * index to one setter, so the index in each getter must match the views its callback writes.
    */
   private void observeBilling() {
      subscription03Button.setBackground(getDrawable(R.drawable.subscription_radius_item_neutral));
      subscription06Button.setBackground(getDrawable(R.drawable.subscription_radius_item_neutral));
      subscription12Button.setBackground(getDrawable(R.drawable.subscription_radius_item_neutral));

      ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(0).observe(this, hasSubscription -> updateSubscription03(hasSubscription));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(1).observe(this, hasSubscription -> updateSubscription06(hasSubscription));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(2).observe(this, hasSubscription -> updateSubscription12(hasSubscription));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuPrice(0).observe(this, skuPrice -> setPrice03(skuPrice));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuPrice(1).observe(this, skuPrice -> setPrice06(skuPrice));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuPrice(2).observe(this, skuPrice -> setPrice12(skuPrice));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuTitle(0).observe(this, skuTitle -> setTitle03(skuTitle));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuTitle(1).observe(this, skuTitle -> setTitle06(skuTitle));
      ((AeroXCApplication) getApplication()).billingHolder.dataSource.getSkuTitle(2).observe(this, skuTitle -> setTitle12(skuTitle));
   }
}
