/*
 * Wraps the Play Billing client in a process-wide singleton that the caller drives by polling.
 * Each long step (connecting, fetching prices, buying, reloading owned purchases, consuming) runs
 * on a new thread or as an async library call. Each step reports only through the shared _result
 * or _buyState fields and the _errorResult code, which the caller reads through getters until they
 * leave Invalid or Purchasing. The expected order is init, setup, setProductIdList,
 * requestItemListAsync, then buyAsync. Purchases from the purchase listener or from
 * resumePurchasedTransaction queue in _purchasedTransactionList, and completePurchasedTransaction
 * consumes them oldest first.
 */
package jp.obririx.android.psabilling;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IaBillingManager {
  /**
   * Compile-time switch for debugLog; while it is false, no log line is ever written.
   */
  private static final boolean _enableDebugLog = false;
  private static final String DEBUG_TAG = "IaBillingManager";
  
  /**
   * Set by init and cleared by dispose; getInstance returns null outside that window.
   */
  private static IaBillingManager _instance = null;
  private Activity _activity = null;
  
  /**
   * Outcome of the latest setup, item-list, resume or consume step, where Invalid means the step
   * has not finished yet.
   */
  private IaBillingManager.Result _result = IaBillingManager.Result.Invalid;
  /**
   * Raw BillingResponseCode from the last callback that carried one; a service disconnect changes
   * _result but leaves this code as it was.
   */
  private int _errorResult = BillingClient.BillingResponseCode.OK;
  // billing support state
  private BillingClient _billingClient;
  
  // getting item price list
  private List<String> _productIdList = new ArrayList<>();
  /**
   * Fetched details, in the order the library returned them.
   */
  private List<SkuDetails> _skuDetailsList = new ArrayList<>();
  /**
   * Maps a product id to its position in _skuDetailsList, so the price getters and buy find
   * details without scanning; requestItemList clears and rebuilds both together.
   */
  private Map<String, Integer> _skuDetailsListKey = new HashMap<>();
  /**
   * True when at least one fetched item is priced in JPY.
   */
  private boolean _isJPY;
  
  // buy
  private IaBillingManager.BuyState _buyState = IaBillingManager.BuyState.Invalid;
  // success transaction
  private List<Purchase> _purchasedTransactionList = new ArrayList<>();
  
  /**
   * getValue exposes a fixed int per state, for example Complete yields 1 and Error yields 2.
   */
  public enum Result {
    Invalid(0),
    Complete(1),
    Error(2);
    
    private int _value;
    private Result(int n) {
      _value = n;
    }
    public int getValue() {
      return _value;
    }
  }
  
  /**
   * Only Invalid, Purchasing, Purchased and Failed are assigned in this class; the other values
   * are never set here.
   */
  public enum BuyState {
    Invalid(0),
    Purchasing(1),
    Purchased(2),
    Failed(3),
    Restored(4),
    Deferred(5),
    TransactionProcessing(6);
    
    private int _value;
    private BuyState(int n) {
      _value = n;
    }
    public int getValue() {
      return _value;
    }
  }

  public IaBillingManager(Activity activity) {
    _activity = activity;
    
    // The purchase listener passed here is the only place a buy ends as Purchased, because
    // launchBillingFlow in buy only reports whether the flow could start.
    _billingClient = BillingClient.newBuilder(activity.getApplicationContext())
        .setListener(new PurchasesUpdatedListener() {
          @Override
          public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (null == billingResult) {
              debugLog( "onPurchasesUpdated: null BillingResult" );
              _buyState = BuyState.Failed;
            } else {
              int responseCode = billingResult.getResponseCode();
              String debugMessage = billingResult.getDebugMessage();
              debugLog( "onPurchasesUpdated: " + responseCode + " " + debugMessage );
              // Starts from Failed so that an OK response with no PURCHASED entry, for example one
              // holding only a pending purchase, still ends the buy as Failed; each PURCHASED
              // entry is queued for consumption and switches the state to Purchased.
              _buyState = BuyState.Failed;
              if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (null == purchases) {
                  debugLog( "onPurchasesUpdated: null purchase list" );
                } else {
                  debugLog( "onPurchasesUpdated: " + purchases.size() + " purchase(s)" );
                  for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                      _purchasedTransactionList.add(purchase);
                      _buyState = BuyState.Purchased;
                    }
                  }
                }
              }
            }
          }
        }).enablePendingPurchases().build();
  }
  
  /**
   * Creates the singleton only on the first call; later calls keep the first Activity and client.
   */
  public static void init(Activity activity) {
    if (null == _instance)
    {
      _instance = new IaBillingManager(activity);
    }
  }
  
  public static IaBillingManager getInstance() {
    return _instance;
  }
  
  /**
   * Must follow init, since _instance is read without a null check; the next init then builds a
   * fresh client.
   */
  public static void dispose() {
    if (_instance._billingClient != null) {
      _instance._billingClient.endConnection();
    }
    _instance = null;
  }
  
  public IaBillingManager.Result getResult(){
    return _result;
  }
  
  public int getErrorResult() {
    return _errorResult;
  }

  /**
   * Connects only when the client is not ready; if it is already connected, _result becomes
   * Complete at once, otherwise the connection callback sets it later.
   */
  public void setup() {
    // check
    _result = IaBillingManager.Result.Invalid;
    
    if (!_billingClient.isReady()) {
      _billingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          int responseCode = billingResult.getResponseCode();
          String debugMessage = billingResult.getDebugMessage();
          debugLog( "onBillingSetupFinished: " + responseCode + " " + debugMessage );
          if (responseCode == BillingClient.BillingResponseCode.OK) {
            _result = Result.Complete;
          } else {
            _result = Result.Error;
          }
          _errorResult = responseCode;
        }
  
        @Override
        public void onBillingServiceDisconnected() {
          debugLog( "onBillingServiceDisconnected");
          // A later disconnect also turns _result into Error, even after a Complete setup, and
          // nothing here reconnects; calling setup again starts a new connection.
          _result = Result.Error;
        }
      });
    } else {
      _result = Result.Complete;
    }
    
  }
  
  /**
   * Rebuilds the id list, skipping null, empty and repeated ids; for example {"a", "", "a", "b"}
   * yields [a, b].
   */
  public void setProductIdList(String[] productIdList) {
    _productIdList.clear();
    for (String productId : productIdList)
    {
      if (productId != null && productId.length() > 0 && !_productIdList.contains(productId)) {
        _productIdList.add(productId);
      }
    }
  }

  private class RequestItemListRunnable implements Runnable {
    @Override
    public void run() {
      requestItemList();
    }
  }
  /**
   * Returns at once; poll getResult, which stays Invalid until the early checks or the details
   * callback set it.
   */
  public void requestItemListAsync() {
    _result = IaBillingManager.Result.Invalid;
    Thread thread = new Thread(new IaBillingManager.RequestItemListRunnable());
    thread.start();
  }
  
  /**
   * Clears the cached prices first, so the getters return null until the new response arrives.
   */
  private void requestItemList() {
    _result = IaBillingManager.Result.Invalid;
    _skuDetailsList.clear();
    _skuDetailsListKey.clear();
    _isJPY = false;
    
    // check
    if (_productIdList.isEmpty()) {
      debugLog( "requestItemList: _productIdList is empty");
      _result = Result.Complete;
      return;
    }
    if (!_billingClient.isReady()){
      debugLog( "requestItemList: BillingClient is not ready");
      _result = Result.Error;
      return;
    }

    // request
    SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setType(BillingClient.SkuType.INAPP)
        .setSkusList(_productIdList)
        .build();
    _billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult,
          List<SkuDetails> skuDetailsList) {
        if (null == billingResult) {
          debugLog( "onSkuDetailsResponse: null BillingResult");
          _result = Result.Error;
        } else {
          int responseCode = billingResult.getResponseCode();
          String debugMessage = billingResult.getDebugMessage();
          debugLog( "onSkuDetailsResponse: " + responseCode + " " + debugMessage );
          if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (null == skuDetailsList) {
              debugLog( "onSkuDetailsResponse: null SkuDetails list");
            } else {
              // On OK the library's list replaces the cache; a null list leaves the just-cleared
              // one, so no id is indexed.
              _skuDetailsList = skuDetailsList;
            }
              
            for (int i = 0; i < _skuDetailsList.size(); i++)
            {
              SkuDetails sku = _skuDetailsList.get(i);
              // The key is the position in the list; details for A then B give {A: 0, B: 1}.
              _skuDetailsListKey.put(sku.getSku(), i);
              if (!_isJPY && sku.getPriceCurrencyCode().equals("JPY")) {
                _isJPY = true;
              }
            }
            _result = Result.Complete;
          } else {
            _result = Result.Error;
          }
          _errorResult = responseCode;
        }
      }
    });
  }
  
  /**
   * Returns the formatted price text for an id from the last successful fetch, or null for any
   * other id.
   */
  public String getItemPriceString (String productId) {
    String priceString = null;
    Integer index = _skuDetailsListKey.get(productId);
    if (index == null) {
      return null;
    }
    
    SkuDetails skuDetails = _skuDetailsList.get(index);
    priceString = skuDetails.getPrice();
    
    return priceString;
  }
  
  public String getItemPriceAmountMicrosString (String productId) {
    String priceAmountString = null;
    Integer index = _skuDetailsListKey.get(productId);
    if (index == null) {
      return null;
    }
    
    SkuDetails skuDetails = _skuDetailsList.get(index);
    // Price in micro-units as a decimal string; 120 yen becomes "120000000".
    priceAmountString = String.valueOf(skuDetails.getPriceAmountMicros());
    return priceAmountString;
  }
  
  public String getItemPriceCurrencyCodeString (String productId) {
    String currencyCodeString = null;
    Integer index = _skuDetailsListKey.get(productId);
    if (index == null) {
      return null;
    }
    
    SkuDetails skuDetails = _skuDetailsList.get(index);
    currencyCodeString = skuDetails.getPriceCurrencyCode();
    return currencyCodeString;
  }
  
  public boolean getItemPriceIsJPY () {
    return _isJPY;
  }
  
  public IaBillingManager.BuyState getBuyState(){
    return _buyState;
  }
  
  /**
   * Carries the buy arguments onto the worker thread.
   */
  private class BuyRunnable implements Runnable {
    String _productId = null;
    String _accountId = null;
    public void setParameter(String productId, String accountId) {
      _productId = productId;
      _accountId = accountId;
    }
    @Override
    public void run() {
      buy(_productId, _accountId);
    }
  }
  /**
   * Sets Purchasing before the thread starts, so a poll right after this call already sees a buy
   * in progress.
   */
  public void buyAsync(String productId, String accountId) {
    _buyState = IaBillingManager.BuyState.Purchasing;
    IaBillingManager.BuyRunnable runnable = new IaBillingManager.BuyRunnable();
    runnable.setParameter(productId, accountId);
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * Fails early when the id has no fetched details or the client is not ready; otherwise it opens
   * the billing UI and leaves the final state to the purchase listener.
   */
  private void buy(String productId, String accountId) {
    _buyState = IaBillingManager.BuyState.Purchasing;
    Integer index = _skuDetailsListKey.get(productId);
    
    // check
    if (null == index) {
      debugLog( "buy: productId " + productId + " is not found");
      _buyState = IaBillingManager.BuyState.Failed;
      return;
    }
    if (!_billingClient.isReady()) {
      debugLog( "buy: BillingClient is not ready");
      _buyState = IaBillingManager.BuyState.Failed;
      return;
    }
    
    // prepare account id
    String source = accountId + "com.boltrend.powertc";
    // The account id plus a fixed suffix is hashed with SHA-256 and hex-encoded at two lowercase
    // digits per byte, which gives a 64-character string that is sent instead of the raw id.
    StringBuffer hashed_id = new StringBuffer();
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(source.getBytes());
      byte[] byte_hashed_id = md.digest();
      for (int i = 0; i < byte_hashed_id.length; i++) {
        hashed_id.append(String.format("%02x", byte_hashed_id[i]));
      }
    }
    catch (NoSuchAlgorithmException e) {
      debugLog( e.getMessage() );
    }
    
    // start billing flow
    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setSkuDetails(_skuDetailsList.get(index))
        .setObfuscatedAccountId(hashed_id.toString())
        .build();
    // the response is returned by the following
    BillingResult billingResult = _billingClient.launchBillingFlow(_activity, billingFlowParams);
    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    debugLog( "buy: BillingResponse " + responseCode + " " + debugMessage );
    
    // OK only means the flow was shown, so Purchasing stays until the purchase listener sets
    // Purchased or Failed.
    if (responseCode != BillingClient.BillingResponseCode.OK) {
      _buyState = IaBillingManager.BuyState.Failed;
    }
  }
  
  /**
   * Callers check this before reading the queue head, because the getters below call get(0) with
   * no empty check.
   */
  public boolean existsPurchasedTransaction() {
    return !_purchasedTransactionList.isEmpty();
  }
  
  /**
   * Reads the oldest queued purchase; on an empty queue get(0) throws IndexOutOfBoundsException.
   */
  public String getPurchasedProductId() {
    Purchase purchase = _purchasedTransactionList.get(0);
    return purchase.getSku();
  }
  
  public String getPurchaseToken() {
    Purchase purchase = _purchasedTransactionList.get(0);
    return purchase.getPurchaseToken();
  }
  
  private class ResumePurchasedTransactionRunnable implements Runnable {
    @Override
    public void run() {
      resumePurchasedTransaction();
    }
  }
  public void resumePurchasedTransactionAsync() {
    _result = IaBillingManager.Result.Invalid;
    Thread thread = new Thread(new IaBillingManager.ResumePurchasedTransactionRunnable());
    thread.start();
  }

  /**
   * Reloads owned in-app purchases from the client and queues each PURCHASED one, so purchases not
   * yet consumed, for example from an interrupted session, can be finished; a null list still
   * counts as Complete.
   */
  private void resumePurchasedTransaction() {
    _result = IaBillingManager.Result.Invalid;
    
    // check
    if (!_billingClient.isReady())
    {
      debugLog( "resumePurchasedTransaction: BillingClient is not ready");
      _result = Result.Error;
      return;
    }
    
    Purchase.PurchasesResult result = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    if (null == result) {
      debugLog( "resumePurchasedTransaction: null purchase result");
      _result = Result.Error;
    } else {
      List<Purchase> purchases = result.getPurchasesList();
      if (purchases == null) {
        debugLog( "resumePurchasedTransaction: null purchase list");
      } else {
        debugLog( "resumePurchasedTransaction: " + purchases.size() + " purchase(s)" );
        for (Purchase purchase : purchases) {
          if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            _purchasedTransactionList.add(purchase);
          }
        }
      }
      _result = Result.Complete;
    }
  }
  
  private class CompletePurchasedTransactionRunnable implements Runnable {
    @Override
    public void run() {
      completePurchasedTransaction();
    }
  }
  public void completePurchasedTransactionAsync() {
    _result = IaBillingManager.Result.Invalid;
    Thread thread = new Thread(new IaBillingManager.CompletePurchasedTransactionRunnable());
    thread.start();
  }

  /**
   * Consumes the oldest queued purchase and needs a non-empty queue; call it once per purchase
   * until existsPurchasedTransaction returns false.
   */
  public void completePurchasedTransaction() {
    _result = IaBillingManager.Result.Invalid;
    
    // check
    if (!_billingClient.isReady())
    {
      debugLog( "completePurchasedTransaction: BillingClient is not ready");
      _result = Result.Error;
      return;
    }
    
    // finishing
    Purchase purchase = _purchasedTransactionList.get(0);
    ConsumeParams consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken())
        .build();
    _billingClient.consumeAsync(consumeParams,
        new ConsumeResponseListener() {
          @Override
          public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            debugLog( "completePurchasedTransaction: " + responseCode + " " + debugMessage );
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              // The purchase is removed only after OK, so a failed consume keeps it at the head
              // for another attempt.
              _purchasedTransactionList.remove(0);
              _result = Result.Complete;
            } else {
              _result = Result.Error;
            }
            _errorResult = responseCode;
          }
        });
  }
  
  /**
   * True while a buy is running or any purchase still waits to be consumed.
   */
  public boolean transactionProcessing() {
    if (_buyState == BuyState.Purchasing) {
      return true;
    } else {
      return !_purchasedTransactionList.isEmpty();
    }
  }
  
  private void debugLog(String log) {
    if (_enableDebugLog) {
      Log.d(DEBUG_TAG, log);
    }
  }
}
