/*
 * Builds, when the app process starts, the holder through which every screen reaches one billing
 * data source for the three subscription ids.
 */
package origo.weathi.client.xcpro;

import android.app.Application;

import origo.weathi.client.xcpro.billing.BillingDataSource;

public class AeroXCApplication extends Application {

   /**
    * Position sets the index screens use: 0 is subs_03a, 1 subs_06a, 2 subs_12a.
    */
   static final String[] skuIds = {"subs_03a", "subs_06a", "subs_12a"};
   public BillingHolder billingHolder;


   @Override
   public void onCreate() {
      super.onCreate();
      billingHolder = new BillingHolder();
   }


   public class BillingHolder {
      final BillingDataSource dataSource;

      public BillingHolder() {
         dataSource = BillingDataSource.getInstance(AeroXCApplication.this, skuIds);
      }
   }
}
