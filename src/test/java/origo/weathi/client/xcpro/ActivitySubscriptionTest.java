/*
 * Checks the subscription screen against a billing data source fed by hand: product details fill
 * in the prices and titles of the three tiers, a tap with no billing connection starts nothing,
 * and a purchase whose signature verifies against the current licence key marks its tier owned and
 * unlocks the main screen's lock icon. freshBilling runs before and after every test, clearing the
 * BillingDataSource singleton, setting the licence key and giving the application a new
 * BillingHolder, so no listener, key or purchase carries over between tests. The data source is
 * cast to the billing library's listener interfaces and called directly, and the main looper is
 * then idled so posted view updates are applied.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import origo.weathi.client.xcpro.billing.BillingDataSource;
import origo.weathi.client.xcpro.billing.Security;
import origo.weathixcpro.R;

/**
 * The subscription screen from the main menu. The Play Store app is absent, so the billing library
 * never connects; a test plays the library's part by calling the listeners it would call.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionTest {
    /**
     * One successful response code shared by every simulated library callback.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    /** A fresh process: a new billing data source and the licence key as in the sources. */
    @Before @After public void freshBilling() throws Exception {
        // The singleton field is cleared so that no data source from an earlier test is still held
        // there.
        setField(BillingDataSource.class, "instance", null);
        setField(Security.class, "BASE_64_ENCODED_PUBLIC_KEY", "");
        AeroXCApplication app = (AeroXCApplication) RuntimeEnvironment.getApplication();
        // BillingHolder is an inner class of the application, so it is created through that
        // application instance; the tests read its dataSource field.
        app.billingHolder = app.new BillingHolder();
    }

    /**
     * Sets a static field by reflection: the null target works only for static fields, and
     * setAccessible lets a private one be written.
     */
    static void setField(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Opens the subscription screen from the main menu, checks the started intent targets
     * ActivitySubscription and builds that activity from the intent through resume.
     */
    static ActivitySubscription open(ActivityMain main) {
        AppHost.menu(main, R.id.menu_subscription);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySubscription.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySubscription.class, started).setup().get();
    }

    static BillingDataSource dataSource() {
        return ((AeroXCApplication) RuntimeEnvironment.getApplication()).billingHolder.dataSource;
    }

    static Drawable.ConstantState drawable(int id) {
        return RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
    }

    static Drawable.ConstantState background(ActivitySubscription screen, int id) {
        return screen.findViewById(id).getBackground().getConstantState();
    }

    static final int[] TIERS = {R.id.button_subscription_m03, R.id.button_subscription_m06, R.id.button_subscription_m12};

    @Test public void theThreeTiersShowUnownedAndTheirDetailsFromTheLibrary() throws Exception {
        ActivitySubscription screen = open(AppHost.launch(new Intent(Intent.ACTION_MAIN)).get());
        // With no library data yet, every tier shows the neutral background and the unlock image
        // shows the lock icon.
        for (int tier : TIERS) assertEquals(drawable(R.drawable.subscription_radius_item_neutral), background(screen, tier));
        assertEquals(drawable(R.drawable.icon_lock), ((ImageView) screen.findViewById(R.id.imageView_unlock)).getDrawable().getConstantState());

        // Details arrive in the order 12, 3, 6 months, so the checks below show each price lands
        // on the view of its own productId, not on the view matching its list position.
        String[] skus = {"subs_12a", "subs_03a", "subs_06a"};
        String[] prices = {"€9.99", "€2.99", "€4.99"};
        SkuDetails[] details = new SkuDetails[3];
        // Each SkuDetails is built from the JSON the library would parse; the title is the sku
        // appended to a fixed prefix, which the 6-month title check relies on.
        for (int i = 0; i < 3; i++)
            details[i] = new SkuDetails("{\"productId\":\"" + skus[i] + "\",\"type\":\"subs\",\"price\":\"" + prices[i]
                    + "\",\"title\":\"Aero XC " + skus[i] + "\",\"description\":\"\"}");
        ((SkuDetailsResponseListener) dataSource()).onSkuDetailsResponse(OK, List.of(details));
        ShadowLooper.idleMainLooper();
        assertEquals("€2.99", ((TextView) screen.findViewById(R.id.textView_type00_03m_price)).getText().toString());
        assertEquals("€4.99", ((TextView) screen.findViewById(R.id.textView_type00_06m_price)).getText().toString());
        assertEquals("€9.99", ((TextView) screen.findViewById(R.id.textView_type00_12m_price)).getText().toString());
        assertEquals("Aero XC subs_06a", ((TextView) screen.findViewById(R.id.textView_type00_06m_title)).getText().toString());
    }

    @Test public void tappingATierWithoutABillingConnectionStartsNoFlow() throws Exception {
        ActivitySubscription screen = open(AppHost.launch(new Intent(Intent.ACTION_MAIN)).get());
        // The first tap comes before any product details and the second after details for subs_06a
        // arrive; with no billing connection, neither starts an activity or changes the tier's
        // background.
        screen.findViewById(R.id.button_subscription_m06).performClick();
        ((SkuDetailsResponseListener) dataSource()).onSkuDetailsResponse(OK, List.of(new SkuDetails(
                "{\"productId\":\"subs_06a\",\"type\":\"subs\",\"price\":\"€4.99\",\"title\":\"6\",\"description\":\"\"}")));
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.button_subscription_m06).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(drawable(R.drawable.subscription_radius_item_neutral), background(screen, R.id.button_subscription_m06));
    }

    @Test public void aSignedPurchaseMarksItsTierOwnedAndUnlocksTheMainScreen() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivitySubscription screen = open(main);
        ImageView lock = main.findViewById(R.id.imageView_lock);

        // A new RSA key pair for every run: its private key signs the purchase JSON here, and its
        // public key later becomes the licence key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"origo.weathixcpro\",\"productId\":\"subs_03a\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-03\",\"acknowledged\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // The signature is the Base64 text of a SHA1withRSA signature over the exact UTF-8 bytes
        // of json, so the purchase must carry that same string unchanged to verify.
        Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));

        // With the licence key of the sources (none), the purchase is refused.
        ((PurchasesUpdatedListener) dataSource()).onPurchasesUpdated(OK, List.of(purchase));
        ShadowLooper.idleMainLooper();
        assertEquals(drawable(R.drawable.subscription_radius_item_neutral), background(screen, R.id.button_subscription_m03));
        // Refused: the 3-month tier stays neutral and the main screen keeps its lock icon.
        assertEquals(drawable(R.drawable.icon_lock), lock.getDrawable().getConstantState());

        // getEncoded gives the public key in X.509 form; its Base64 text goes into the static
        // field the key is read from, and the same purchase is then delivered again.
        setField(Security.class, "BASE_64_ENCODED_PUBLIC_KEY", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        ((PurchasesUpdatedListener) dataSource()).onPurchasesUpdated(OK, List.of(purchase));
        ShadowLooper.idleMainLooper();
        // Only the tier of the purchase's productId, subs_03a on the 3-month button, turns valid;
        // the other two stay neutral.
        assertEquals(drawable(R.drawable.subscription_radius_item_valid), background(screen, R.id.button_subscription_m03));
        assertEquals(drawable(R.drawable.subscription_radius_item_neutral), background(screen, R.id.button_subscription_m06));
        assertEquals(drawable(R.drawable.subscription_radius_item_neutral), background(screen, R.id.button_subscription_m12));
        assertEquals(drawable(R.drawable.subscribe_thx), ((ImageView) screen.findViewById(R.id.imageView_unlock)).getDrawable().getConstantState());
        assertEquals(screen.getString(R.string.subsription_info_valid), ((TextView) screen.findViewById(R.id.donate_textView_subs_valid)).getText().toString());
        // The lock icon on the main screen, a separate activity, changes as well, so the owned
        // state reaches beyond the subscription screen.
        assertEquals(drawable(R.drawable.icon_unlock), lock.getDrawable().getConstantState());
    }
}
