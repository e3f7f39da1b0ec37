/*
 * Wraps the Play Billing client for a fixed set of subscription SKUs and publishes each SKU's
 * details and purchase state through LiveData. The single instance connects when it is built. When
 * setup succeeds it queries SKU details and current subscriptions; every failed setup or
 * disconnect schedules a reconnect on the main thread with a doubling delay. Results of purchase
 * queries, purchase updates and acknowledgements all end up in per-SKU state LiveData, from which
 * isPurchased derives a boolean. Details responses fill per-SKU details LiveData, from which
 * title, price and description are mapped. launchBillingFlow only works once a SKU's details have
 * arrived.
 */
package origo.weathi.client.xcpro.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the details and purchase states of the subscription SKUs from the billing library in
 * {@link LiveData} objects.
 */
public class BillingDataSource implements androidx.lifecycle.LifecycleObserver, com.android.billingclient.api.PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener {



    private static final String TAG = "BillingDataSource";

    // Billing response codes.
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_UNAVAILABLE = 2;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;

    // Purchase states.
    private static final int UNSPECIFIED_STATE = 0;
    private static final int PURCHASED = 1;
    private static final int PENDING = 2;

    // First delay before reconnecting to the billing service.
    private static final long INITIAL_RETRY_DELAY_MILLISECONDS = 1000L;
    // Longest delay before reconnecting to the billing service.
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;

    // Singleton instance.
    private static volatile BillingDataSource instance;
    // Handler to the main thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // How long SkuDetails stay fresh before they are queried again (4 hours).
    private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L;

    /**
     * The entry point to the billing library.
     */
    private final com.android.billingclient.api.BillingClient billingClient;

    // A boolean used to track if the billing client is connected to the Play Store.
    private boolean connected = false;

    /**
     * The subscription SKUs queried from the Play Store.
     */
    public final List<String> skus;
    // Maps of skus and their corresponding LiveData.
    private final Map<String, MutableLiveData<SkuState>> skuStateLiveData;
    /**
     * createSkuLiveData fills both maps with one entry per SKU given to getInstance, and they do
     * not change afterwards. A lookup for any other SKU returns null.
     */
    private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveData;


    /**
     * SKUs of purchases that have just been acknowledged.
     */
    private final SingleLiveEvent<List<String>> acknowledgedSkus = new SingleLiveEvent<>();

    private final SingleLiveEvent<List<String>> skuListLiveData = new SingleLiveEvent<>();

    /**
     * BillingFlowInProgress is an observable LiveData that notifies any interested observers that a
     * BillingFlow has been launched.
     */
    private final MutableLiveData<Boolean> billingFlowInProgress = new MutableLiveData<>();

    /**
     * Delay before the next attempt to reconnect to the billing service. It doubles after each
     * attempt.
     */
    private long retryDelay = INITIAL_RETRY_DELAY_MILLISECONDS;

    /**
     * Time of the last successful SKU details response.
     */
    private long lastSkuRefreshTime = -SKU_DETAILS_REQUERY_TIME;

    /**
     * Information about each SKU in the app.
     */
    private final Map<String, SkuInfo> skuInfoMap;


    /**
     * Only getInstance calls this, once. startConnection runs before initialize creates the
     * LiveData maps, and its result arrives later in onBillingSetupFinished.
     */
    private BillingDataSource(Application application, String[] skus){

        skuStateLiveData = new HashMap<>();
        skuDetailsLiveData = new HashMap<>();
        // A null array gives an empty list, so querySkuDetails queries nothing and
        // processPurchases resets nothing. Otherwise Arrays.asList returns a fixed-size list
        // backed by the caller's array.
        if (skus == null)
            this.skus = new ArrayList<>();
        else
            this.skus = Arrays.asList(skus);

        // Holds one SkuInfo per SKU, keyed by the SKU string.
        skuInfoMap = new HashMap<>();
        for (String sk : this.skus){
            skuInfoMap.put(sk, new SkuInfo(sk));
        }
        // setListener(this) sends purchase updates from billing flows to onPurchasesUpdated.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(this);
        // initialize calls LiveData.setValue, which must run on the main thread, so the first
        // getInstance call has to come from that thread.
        initialize();

    }

    /**
     * This is the callback of acknowledgePurchase. Only an OK result moves the purchase's SKUs to
     * SKU_STATE_PURCHASED_AND_ACKNOWLEDGED, the one state isPurchased reports as true. On any
     * other result the state stays SKU_STATE_PURCHASED; the next refreshPurchases sees
     * isAcknowledged() still false and acknowledges again.
     */
    private void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == OK) {
            for(String sku : purchase.getSkus()) {
                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);

                Log.d(TAG, "isAcknowledged:"+ sku );
            }

            // Publish the acknowledged SKUs.
            acknowledgedSkus.postValue(purchase.getSkus());
        }
    }

    /**
     * Called in response to a call to {@link #refreshPurchases()} with the subscriptions the user
     * holds.
     *
     * @param billingResult The BillingResult that was returned by the library
     * @param purchaseHistoryRecordList the list of purchases returned by the library.
     */
    private void handleSubscriptionQuery(BillingResult billingResult, List purchaseHistoryRecordList) {
        // Quit on a bad result code.
        if (billingResult.getResponseCode() != OK) {

            Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());

        } else // Process the result.
        {
            Log.d(TAG, "purchase query:"+ purchaseHistoryRecordList.size());
            // Passing the full skus list lets processPurchases reset every SKU missing from the
            // result to unpurchased, so a subscription that is no longer held drops back.
            processPurchases(purchaseHistoryRecordList, skus);
        }
    }

    /**
     * Starts a new connection to the billing service.
     */
    private void queryPurchases() {


        // Serves as the reconnect step; the purchase query itself follows from
        // onBillingSetupFinished once setup succeeds.
        billingClient.startConnection(this);
    }


    /**
     * With allSkus null, only SKUs that appear in subsPurchases are updated; a non-null list also
     * resets each of its SKUs that none of them contains. A PURCHASED purchase must pass the
     * signature check before its state is applied or it is acknowledged. Pending and unspecified
     * purchases are applied without that check.
     */
    private void processPurchases(List<Purchase> subsPurchases, List<String> allSkus) {


        Log.d(TAG, "purchase size:" +subsPurchases.size());

        // Collects every known SKU from every purchase, whatever its state, so that a pending SKU
        // is not reset to unpurchased at the end.
        Set<String> newActiveSkus = new HashSet<>();

        for (Purchase purchase : subsPurchases) {
            for (String sku : purchase.getSkus()) {
                MutableLiveData<SkuState> skuState = skuStateLiveData.get(sku);
                Log.d(TAG, "purchase ?:" + sku);
                if (skuState == null) {
                    Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer " +
                            "console.");
                    continue;
                }
                newActiveSkus.add(sku);
            }

            if (purchase.getPurchaseState() == PURCHASED) {

                if (!isSignatureValid(purchase)) {
                    Log.e(TAG, "Invalid signature on purchase. Check to make sure " +
                            "your public key is correct.");
                    continue;
                }

                applyPurchaseState(purchase);

                if (!purchase.isAcknowledged()) {

                    // Acknowledgement runs asynchronously; the SKU stays in SKU_STATE_PURCHASED
                    // until onAcknowledgeResult gets OK.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> onAcknowledgeResult(purchase, result));
                }
            } else {
                applyPurchaseState(purchase);
            }
        }

        // Iterate over the allSkus list and set SKUs not in the purchases list to unpurchased.
        if (allSkus != null) {
            // Example: with skus a and b and a single purchase for a, a keeps the state applied
            // above and b gets SKU_STATE_UNPURCHASED.
            for (String sku : allSkus) {
                if (!newActiveSkus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        // Returns the result of Security.verifyPurchase on the purchase's original JSON and
        // signature. A false result stops processPurchases from applying or acknowledging a
        // completed purchase.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }


    /**
     * Queries the details of the subscription SKUs from the billing client.
     */

    private void querySkuDetails() {
        // Nothing is queried for an empty list. The response arrives in onSkuDetailsResponse
        // because this object is passed as the listener.
        if (skus != null && !skus.isEmpty()) {
            billingClient.querySkuDetailsAsync(com.android.billingclient.api.SkuDetailsParams.newBuilder().setType("subs").setSkusList(skus).build(), BillingDataSource.this);
        }

    }

    /**
     * Reconnects to the billing service with an exponential backoff of at most 15 minutes.
     */
    private void scheduleReconnect() {
        // The current delay is posted before it doubles. Example: retries wait 1 s, 2 s, 4 s and
        // so on, and the tenth waits 512 s. After that retryDelay is capped at 900000 ms, so every
        // later retry waits 15 minutes until a successful setup resets it.
        mainHandler.postDelayed(() -> queryPurchases(), retryDelay);

        // Exponentially back off, but don't go over FIFTEEN minute intervals.
        retryDelay = Math.min(retryDelay * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void setSkuState(String sku, SkuState skuState) {
        MutableLiveData<SkuState> skuStateObj = skuStateLiveData.get(sku);

        if (skuStateObj == null) {
            Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer " +
                    "console.");
            return;
        } else {

            // postValue is used because this can run on billing callback threads. If several posts
            // happen before the main thread runs, observers only see the last one.
            skuStateObj.postValue(skuState);
        }
    }

    /**
     * Sets the state of every SKU of the purchase.
     *
     * @param purchase an up to date object to set the state for the SKU
     */
    private void applyPurchaseState(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            MutableLiveData<SkuState> skuState = skuStateLiveData.get(sku);

            if (skuState == null) {
                Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer " +
                        "console.");
                continue;
            } else {
                // A purchase that is already acknowledged goes straight to the acknowledged state.
                // Any other state value is only logged and leaves the SKU's state unchanged.
                switch (purchase.getPurchaseState()) {

                    case UNSPECIFIED_STATE:
                        skuState.postValue(SkuState.SKU_STATE_UNPURCHASED);
                        break;
                    case PURCHASED:
                        if (purchase.isAcknowledged()) {
                            skuState.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        } else {
                            skuState.postValue(SkuState.SKU_STATE_PURCHASED);
                        }
                        break;
                    case PENDING:
                        skuState.postValue(SkuState.SKU_STATE_PENDING);
                        break;
                    default:
                        Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
        }
    }

    /**
     * Creates the state and details LiveData of each sku. The details are queried again when they
     * become active and are no longer fresh.
     *
     * @param skuList the skus to create the LiveData for
     */
    private void createSkuLiveData(List<String> skuList) {
        for (String sku : skuList) {
            MutableLiveData<SkuState> skuState = new MutableLiveData<>();
            // Each details LiveData re-queries when it becomes active, that is, when it gets its
            // first active observer.
            MutableLiveData<SkuDetails> details = new MutableLiveData<SkuDetails>() {
                @Override
                protected void onActive() {
                    // Example: the initial lastSkuRefreshTime of -14400000 ms lets any positive
                    // elapsedRealtime pass, so the first activation always queries. Setting the
                    // time before querying stops other SKUs' details LiveData that activate right
                    // after from querying again.
                    if (SystemClock.elapsedRealtime() - lastSkuRefreshTime > SKU_DETAILS_REQUERY_TIME) {
                        lastSkuRefreshTime = SystemClock.elapsedRealtime();
                        Log.v(TAG, "Skus not fresh, requerying");
                        querySkuDetails();
                    }
                }
            };
            skuStateLiveData.put(sku, skuState);
            skuDetailsLiveData.put(sku, details);
        }
    }

    /**
     * Standard boilerplate to get a singleton
     *
     * @return instance of BillingDataSource to connect to BillingClient.
     */
    public static BillingDataSource getInstance(Application application, String[] skus) {
        // Standard boilerplate double check locking pattern for thread-safe singletons.
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    // The skus argument only counts on the first call. Later calls return the
                    // existing instance, whatever array they pass.
                    instance = new BillingDataSource(application, skus);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the SKU LiveData and marks that no billing flow is in progress.
     */
    private void initialize() {
        createSkuLiveData(skus);
        // Starts as false so that resume() can refresh purchases before any flow has been
        // launched.
        billingFlowInProgress.setValue(false);

    }

    /**
     * Called by the Billing Library when purchases are updated.
     *
     * @param billingResult the api response code
     * @param purchases     that where updated
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case OK: {
                // An update lists only the purchases that changed, so passing null allSkus leaves
                // every SKU absent from it untouched.
                if (purchases != null){

                    Log.d(TAG, "purchase update:"+ purchases.size());
                    processPurchases(purchases, /* allSKUs = */null);
                    // Returning here skips the billingFlowInProgress reset at the end of the
                    // method. Only the outcomes that break out of the switch clear it there.
                    return;
                }
                else{
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                }
                break;
            }

            case DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case USER_CANCELED:
                // The user cancelled the purchase flow.
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: "
                        + billingResult.getDebugMessage());
        }

        // Done with this update. Another update may be launched.
        billingFlowInProgress.postValue(false);
    }






    /**
     * Called by the BillingLibrary when the client is setup.
     *
     * @param billingResult Response object containing the status of the {startConnection} call.
     */

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case OK:

                Log.d(TAG, "Subscription Subs onBillingSetupFinished: ok  " + responseCode + ' ' + debugMessage);
                // A successful setup resets the backoff, so the next disconnect starts again at 1
                // s.
                retryDelay = INITIAL_RETRY_DELAY_MILLISECONDS;
                connected = true;
                // Details and purchases are both queried on every successful connection,
                // reconnects included.
                querySkuDetails();
                refreshPurchases();

                // The billing client is ready.
                break;
            default:
                // Every code other than OK, including BILLING_UNAVAILABLE, leads to another
                // connection attempt.
                scheduleReconnect();
                Log.d(TAG, "Subscription Subs onBillingSetupFinished: retry" + responseCode + ' ' + debugMessage);
        }
    }

    /**
     * Called by the BillingLibrary when the connection to the billing service is lost. Tries to
     * reconnect with an exponential backoff.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // While connected is false, resume() does not refresh purchases; it becomes true again
        // only after setup succeeds.
        connected = false;
        scheduleReconnect();
    }

    /**
     * Transforms the {@link SkuDetails} into a title for the subscription.
     *
     * @param skuIndex converted to sku of the subscription
     * @return a LiveData object of the title of the subscription.
     */
    public final LiveData<String> getSkuTitle(int skuIndex) {
        // The index follows the order of the array given to getInstance. An index outside it
        // throws IndexOutOfBoundsException.
        String sku = skus.get(skuIndex);
        return getSkuTitle(sku);
    }

    public final LiveData<String> getSkuTitle(String sku) {
        LiveData<SkuDetails> skuDetails = skuDetailsLiveData.get(sku);
        // Each call creates a new mapped LiveData. It stays without a value until
        // onSkuDetailsResponse posts details for this SKU.
        return Transformations.map(skuDetails, SkuDetails::getTitle);
    }

    /**
     * Transforms the {@link SkuDetails} into a price for the subscription.
     *
     * @param skuIndex converted to sku of the subscription
     * @return a LiveData object of the price of the subscription.
     */
    public final LiveData<String> getSkuPrice(int skuIndex) {
        String sku = skus.get(skuIndex);
        return getSkuPrice(sku);
    }

    public final LiveData<String> getSkuPrice(String sku) {
        LiveData<SkuDetails> skuDetails = skuDetailsLiveData.get(sku);
        // The price text is whatever the last successful details response delivered for this SKU.
        return Transformations.map(skuDetails, SkuDetails::getPrice);
    }

    /**
     * Transforms the {@link SkuDetails} into a description for the subscription.
     *
     * @param skuIndex converted to description of the subscription
     * @return a LiveData object of the description of the subscription.
     */
    public final LiveData<String> getSkuDescription(int skuIndex) {
        String sku = skus.get(skuIndex);
        return getSkuDescription(sku);
    }

    public final LiveData<String> getSkuDescription(String sku) {
        LiveData<SkuDetails> skuDetails = skuDetailsLiveData.get(sku);
        return Transformations.map(skuDetails, SkuDetails::getDescription);
    }

    /**
     * This only runs if the instance has been added as an observer of a lifecycle. It skips the
     * refresh while disconnected or while billingFlowInProgress is true, and a null value counts
     * as no flow in progress.
     */
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    public void resume() {

        Log.d(TAG, "ON_RESUME");
        // Purchases are not refreshed while a billing flow is in progress.

        Boolean isPending = billingFlowInProgress.getValue();
        if (connected && (isPending == null || !isPending)) {
            refreshPurchases();
        }
    }

    /**
     * sku must be one of the SKUs given to getInstance and its details must already have arrived;
     * otherwise nothing is launched. With skus_opt, current subscriptions are queried first and
     * launchUpgradeFlow replaces one held among those SKUs. Without skus_opt, a plain purchase
     * flow starts. In both cases billingFlowInProgress becomes true only if the launch returns OK.
     */
    public void launchBillingFlow(Activity activity, String sku, String... skus_opt) {
        MutableLiveData<SkuDetails> skuDetailsLiveData = this.skuDetailsLiveData.get(sku);
        if (skuDetailsLiveData == null) {
            return;
        }
        SkuDetails skuDetails = skuDetailsLiveData.getValue();

        if (skuDetails != null) {
            if(skus_opt != null && skus_opt.length > 0){

                // launchUpgradeFlow runs later, inside the query callback, not on this call's
                // stack.
                billingClient.queryPurchasesAsync("subs", (result, list) -> launchUpgradeFlow(skus_opt, skuDetails, activity, result, list));

            }else {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                flowParams.setSkuDetails(skuDetails);
                BillingResult bR = billingClient.launchBillingFlow(activity, flowParams.build());
                if (bR.getResponseCode() == OK) {
                    billingFlowInProgress.postValue(true);
                } else {
                    Log.e(TAG, "Billing failed: + " + bR.getDebugMessage());
                }
            }
        } else {
            Log.e(TAG, "SkuDetails not found for: " + sku);
        }
    }

    /**
     * The outcome depends on how many held purchases match oldSkus. Exactly one is replaced
     * through its purchase token. Two or more are only logged as an error, and with none no flow
     * is launched.
     */
    private void launchUpgradeFlow(String[] oldSkus, SkuDetails targetSku, Activity activity,
                                   BillingResult billingResult, List purchaseHistoryRecordList){

        List<Purchase> activePurchases = new LinkedList<Purchase>();
        // A failed query leaves activePurchases empty, so the switch below takes case 0.
        if (billingResult.getResponseCode() != OK) {

            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());

        } else { // Process the result.
            if(purchaseHistoryRecordList != null){
                for (Object purchase : purchaseHistoryRecordList) {
                    Purchase p = (Purchase) purchase;
                    for(String oldSku : oldSkus) {
                        for (String sku : p.getSkus()) {
                            // The contains check keeps each purchase once even when several of its
                            // SKUs or several oldSkus match. Example: oldSkus {m, y} and one
                            // purchase holding m give a single entry, which is case 1.
                            if (sku.equals(oldSku) && !activePurchases.contains(p)) {
                                activePurchases.add(p);
                                break;
                            }
                        }
                    }
                }
            }

        }


        BillingFlowParams.Builder flowParam = BillingFlowParams.newBuilder();
        flowParam.setSkuDetails(targetSku);
        String err_msg = "";
        switch (activePurchases.size()){
            case 0:
                break;
            case 1:
                Purchase purchase = activePurchases.get(0);
                // The old purchase token tells the billing flow which subscription the target SKU
                // replaces.
                flowParam.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(activePurchases.get(0).getPurchaseToken()).build());
                BillingResult bR = billingClient.launchBillingFlow(activity, flowParam.build());
                if (bR.getResponseCode() == OK) {
                    billingFlowInProgress.postValue(true);
                } else {
                    Log.e(TAG, "Billing failed: + " + bR.getDebugMessage());
                }
                break;
            default:
                err_msg = activePurchases.size() + " subscriptions subscribed to. Upgrade not possible.";
        }

        if(!err_msg.isEmpty())
            Log.e(TAG, err_msg);
    }

    public void refreshPurchases(){

        // handleSubscriptionQuery receives the result and checks it against all SKUs.
        billingClient.queryPurchasesAsync("subs",(billingResult, list) -> handleSubscriptionQuery(billingResult, list));

        Log.d(TAG, "Refreshing purchases started.");

    }

    public LiveData<Boolean> isPurchased(int skuIndex) {
        return isPurchased(skus.get(skuIndex));
    }

    public LiveData<Boolean> isPurchased(String sku) {

        // Only SKU_STATE_PURCHASED_AND_ACKNOWLEDGED maps to true. A pending SKU, or one that is
        // purchased but not yet acknowledged, reads false.
        return Transformations.map(
                skuStateLiveData.get(sku), skuState ->
                        (skuState == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED));
    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> list) {
        Log.i(TAG, "onSkuDetailsResponse start");
        int response = responseCode.getResponseCode();
        String debugMessage = responseCode.getDebugMessage();

        // Error codes are only logged; lastSkuRefreshTime is still reset for them below.
        switch (response) {
            case DEVELOPER_ERROR:
            case SERVICE_DISCONNECTED:
            case ITEM_UNAVAILABLE:
            case BILLING_UNAVAILABLE:
            case ERROR:
            case SERVICE_UNAVAILABLE:
                Log.e(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
                break;

            case OK:

                Log.i(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
                // An OK response with no details logs and posts nothing. Otherwise each SkuDetails
                // is posted to the LiveData of its own SKU.
                if (list == null || list.isEmpty())
                    Log.e(TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                else {
                    for(  SkuDetails skuDetails : list ) {
                        String sku = skuDetails.getSku();

                        MutableLiveData<SkuDetails> detailsLiveData = skuDetailsLiveData.get(sku);
                        if (null != detailsLiveData) {
                            detailsLiveData.postValue(skuDetails);
                            Log.i(TAG, "onSkuDetailsResponse skuDetails:"+ skuDetails.getSku() + " " + skuDetails.getDescription() + " " + skuDetails.getTitle());
                        } else {
                            Log.e(TAG, "Unknown sku: " + sku);
                        }
                    }
                }
                break;
            case USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
                break;
            // These response codes are not expected.
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        }

        // Only an OK response marks the details fresh for four hours. Any other result sets the
        // time back to -SKU_DETAILS_REQUERY_TIME, so the next activation of a details LiveData
        // queries again.
        lastSkuRefreshTime =
                (response == OK) ? SystemClock.elapsedRealtime() : -SKU_DETAILS_REQUERY_TIME;

        Log.i(TAG, "onSkuDetailsResponse end");
    }

    /**
     * The purchase state of a SKU.
     */
    private enum SkuState {
        /**
         * The SKU is not purchased.
         */
        SKU_STATE_UNPURCHASED,

        /**
         * The purchase of the SKU is pending.
         */
        SKU_STATE_PENDING,

        /**
         * The SKU is purchased with a valid signature but not yet acknowledged.
         */
        SKU_STATE_PURCHASED,

        /**
         * The SKU is purchased and the purchase is acknowledged.
         */
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Holds a name, a counter and a flag for each SKU. The constructor sets only the name, leaving
     * attempts at 0 and requested false.
     */
    private class SkuInfo {
        String skuName = "?";
        int attempts = 0;
        boolean requested = false;

        public SkuInfo(String sku_) {
            skuName = sku_;
        }
    }


}
