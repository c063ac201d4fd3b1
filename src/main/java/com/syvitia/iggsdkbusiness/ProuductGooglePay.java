/*
 * Bridges a payment SDK to Unity by turning each SDK result into a message sent to a named Unity
 * method. getProduct builds an IGGPayment whose listener reports the preparing, starting, success
 * and failure results, then loads the item list and sends it to Unity as a bracketed list of
 * JSON-like objects. pay only goes ahead after the preparing callback has set paymentReady, so
 * getProduct must run first. On a successful purchase the SKU goes to Unity and TrackPurchase
 * looks up the USD price in the cached item list for AppsFlyerHelper. handleResult passes activity
 * results on to the IAB helper.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGCurrency;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPaymentPayload;

import java.util.ArrayList;
import java.util.List;

public class ProuductGooglePay {
    public static final String TAG = "ProuductGooglePay";

    private static ProuductGooglePay instance;
    
    /**
     * Created on first call, so every caller shares one instance and with it paymentManager,
     * paymentReady and the cached items.
     */
    public static ProuductGooglePay sharedInstance(){
        if(instance == null){
            instance = new ProuductGooglePay();
        }
        return instance;
    }
    
    /**
     * Set to true only by a preparing callback that reports paid as true, and never set back to
     * false in this class.
     */
    private boolean paymentReady = false;
    protected IGGPayment paymentManager;
    

    
    /**
     * Holds either the id passed to getProduct(String) or, if none was given, the current
     * session's id taken on the first getProduct() call; it is then reused by later calls.
     */
    String IGGID;
    /**
     * These are the Unity method names that CallBack targets.
     */
    String purchaseStartingFailedCallBack = "purchaseStartingFailedCallBack";
    String setFailedCallBack = "setFailedCallBack";
    String preparingFailedCallBack = "preparingPaymentFailedCallBack";
    String paySuccessCallBack = "paySuccessCallBack";
    String payGatewayFailedCallBack = "payGatewayFailedCallBack";
    String payFailedCallBack = "payFailedCallBack";
    String getProductCallBack = "getProductCallBack";
    String payCancelCallBack = "payCancelCallBack";
    
    
    /**
     * These message texts are sent as callback payloads.
     */
    String ErrorPaymentIsNotReady = "Billing not supported at this device.";
    String ErrorPaymentFailed = "Your Gold purchase was unable to be processed. Please try again later!";
    String PaymentSuccessful = "You successfully bought Gold! It will be added to your account shortly.";
    
    public void payCancelCallBack(){
        CallBack(payCancelCallBack, "The Item you were attempting to purchase could not be found.");
    }
    
    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }
    
    Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }
    
    public void getProduct(String iggid) {
        // A null or empty id reports setFailedCallBack and loads nothing.
        if(iggid != null && !iggid.equals("")){           
            IGGID = iggid;
            getProduct();
        }else{
            CallBack(setFailedCallBack, "iggid不能为空");
        }
        

    }  
   
   /**
    * getProductTitles fills these two lists together with one entry per loaded item, so the same
    * index refers to the same item in both.
    */
   private  ArrayList<String> itemIds;
   private ArrayList<IGGGameItem> itemList = new ArrayList<IGGGameItem>();
    
   /**
    * Finds the item whose id string equals the SKU. For example, SKU "1001" matches the item whose
    * getId() is 1001 and takes its USD price. The price stays 0.00 if no item matches or the price
    * lookup throws.
    */
   private void TrackPurchase(Purchase purchase){
       String OrderId =purchase.getSku();
       String OrderType = purchase.getItemType();
       String  OrderCurrency = "USD";
       double  OrderPrice = 0.00;
       for (int i = 0; i < itemIds.size(); i++) {
           IGGGameItem item = itemList.get(i);
           if(item.getId().toString().equals(OrderId)){
               try {
                   item.getPurchase().setCurrency(IGGCurrency.Currency.USD);
                   OrderPrice = item.getPurchase().getPrice();
                } catch (Exception e) {
               }
               break;
           }
       }
       
       Log.i("iggsdk", "IggId:"+IGGAccountSession.currentSession.getIGGId()+" orderid:"+OrderId+" has purchse event.the price is :"+OrderPrice);
       AppsFlyerHelper.sharedInstance().PaymentEvent(OrderId, OrderType, OrderPrice, OrderCurrency);
   }
    
    /**
     * Each call creates a new IGGPayment that replaces the previous one, so later callbacks come
     * from the newest manager.
     */
    public void getProduct(){
        
        if(IGGID == null){
            IGGID = IGGAccountSession.currentSession.getIGGId();
        }
        
        // 初始化支付实例
        paymentManager = new IGGPayment(getActivity(), IGGSDK.sharedInstance().getGameId(), IGGID,
                new IGGPayment.IGGPurchaseListener() {
                    //回调返回支付准备完成
                    public void onIGGPurchasePreparingFinished(boolean paid, String iggOrderID) {
                        // A failed preparation only informs Unity, and paymentReady keeps its
                        // earlier value.
                        if (paid == false) {
                            CallBack(preparingFailedCallBack, ErrorPaymentIsNotReady);
                        }else{
                            paymentReady=true;
                        }
                    }
                    //支付币金失败回调
                    public void onIGGPurchaseStartingFinished(boolean success) {
                        if (success == false) {
                            CallBack(purchaseStartingFailedCallBack, ErrorPaymentIsNotReady);
                        }
                    }
                    //成功购买一个内购道具
                    public void onIGGPurchaseFinished(Purchase purchase) {
                        // The SKU is sent to Unity before the purchase is tracked.
                        CallBack(paySuccessCallBack, purchase.getSku());
                        TrackPurchase(purchase);
                    }
                    //失败购买一个内购道具
                    public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType pointsFailureType, Purchase purchase) {
                        // Failure types other than these two send nothing to Unity.
                        if (pointsFailureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                            CallBack(payGatewayFailedCallBack, PaymentSuccessful);
                        }
                        else if (pointsFailureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                            CallBack(payFailedCallBack, ErrorPaymentFailed);
                        }
                    }
                });
        
        
        // 加载商品列表
        paymentManager.loadItems("android", new IGGPayment.PaymentItemsListener() {
            public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> list) {
                // On a load error the same callback receives an empty string, so Unity can tell a
                // failed load from "[]" (a successful load with no items).
                if (error.isNone()) {
                    String itemStr = getProductTitles(list);
                    CallBack(getProductCallBack, itemStr);
                } else {
                    CallBack(getProductCallBack, "");
                }
            }
        });
        
        
    }
    //购买一个内购道具
    public void pay(String prudctID,String serverId,String characterId) {
        
        // pay needs a prior getProduct whose preparing callback succeeded; otherwise it reports
        // the preparing failure and returns.
        if (paymentReady==false) {
            CallBack(preparingFailedCallBack, ErrorPaymentIsNotReady);
            return;
        }
        IGGPaymentPayload payload = new IGGPaymentPayload();
        payload.setServerId("1");
        // The payload's IGG id comes from the current session, not from the IGGID field.
        payload.setIggId(IGGAccountSession.currentSession.getIGGId());
        payload.setCharacterId("2");
        paymentManager.pay(prudctID, payload);
    }   
    
    
    /**
     * Rebuilds both cached lists from the loaded items and returns the list of object strings.
     */
    private String getProductTitles(List<IGGGameItem> itemList) {
        itemIds = new ArrayList<String>();
        this.itemList.clear();
        for (int i = 0; i < itemList.size(); i++) {
            IGGGameItem item = itemList.get(i);
            this.itemList.add(item);
            String price;
            try {
                // If setting the currency or formatting the price throws, the price becomes "0"
                // and the item is still listed.
                item.getPurchase().setCurrency(IGGCurrency.Currency.USD);
                price = item.getPurchase().getFormattedPrice();
            } catch (Exception e) {
                price = "0";
                e.printStackTrace();
            }
             
             String pStartContext = "{";
             String pEndContext = "}";
             itemIds.add(pStartContext+
             "\"pc_id\":\"" + Integer.toString(item.getId()) + "\"," +
             "\"pc_name\":\"" + item.getTitle() + "\"," +
             "\"pcc_price_usd\":\"" + price + "\"," +
             "\"pcc_currency\":\"" + item.getPurchase().getCurrencyDisplay() + "\"," +
             "\"pc_flag\":\"" + item.getFlag() + "\"," +
             "\"pc_free_point\":\"" + item.getFreePoint() + "\"," +
             "\"pc_point\":\"" + item.getPoint() + "\"," +
             "\"pcc_memo\":\"" + item.getPurchase().getMemo() + "\"" +             
             pEndContext);
        }

        // ArrayList.toString joins the entries with ", " inside brackets, so two items give
        // "[{"pc_id":"1",...}, {"pc_id":"2",...}]" and no items give "[]".
        return itemIds.toString();
    }
   
    public boolean IsPaymentReady(){
        return paymentReady;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data.getExtras());
        // Forwards the result only while the manager reports itself available; paymentManager must
        // already exist from a getProduct call.
        if (paymentManager.isAvailable()) {
            // Handle the response from the IAB helper.
            paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data);
        }
    }
}
