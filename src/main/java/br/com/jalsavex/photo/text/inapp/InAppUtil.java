/*
 * Wraps in-app billing for the single ad_removal product. start binds the billing service, and
 * once connected stores the service stub and runs searchItem. searchItem sets up an IabHelper,
 * queries the inventory and reports through SearchListener whether the item is owned. buyItem
 * relies on that connection and launches the purchase flow, whose result returns to the activity
 * under BUY_ACTION. cancelItem consumes an owned purchase, and destroy unbinds the service.
 */
package br.com.jalsavex.photo.text.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.jalsavex.photo.text.b.f;

import com.android.vending.billing.IInAppBillingService;

public class InAppUtil {
	/**
	 * Request code under which the purchase result comes back to the activity's onActivityResult.
	 */
	public static int BUY_ACTION = 1354;
	private static final String AD_REMOVAL_BUY_ID = "ad_removal";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    
    Boolean isAdsDisabled = false;
    
    public interface SearchListener{
    	void boughtItem(boolean bought);
    }

	/**
	 * Creates a new IabHelper on each call; the listener is called only when setup succeeds and
	 * the inventory query does not throw, otherwise it is never called.
	 */
	private void searchItem(Activity ac, final SearchListener searchListener) {
    	final Activity a = ac;
    	IabHelper iab = new IabHelper(ac, base64EncodedPublicKey);
    	iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    		
    		@Override
    		public void onIabSetupFinished(IabResult result) {
    			try {
    				if(result!=null&&result.isSuccess()){
    					Inventory inventory = iab.queryInventory();
    					Purchase purchase = inventory.getPurchase(AD_REMOVAL_BUY_ID);
    					// A non-null purchase for the product id means the user owns it.
    					boolean isBuyed = purchase != null;
    					if(isBuyed){
    						f.a(a, true);
    					}else{
    						f.a(a, false);
    					}
    					searchListener.boughtItem(isBuyed);
    				}
    			} catch (IabException e) {
    				e.printStackTrace();
    			}
    		}
    	});
    	
    	
	}

	public void buyItem(Activity activity) throws IntentSender.SendIntentException, RemoteException {
		System.out.println("InAppUtil.buyItem");
		// Does nothing until onServiceConnected has stored the stub, so calling this before start
		// completes has no effect.
		if (mService != null) {
			Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), AD_REMOVAL_BUY_ID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			// The three zeros are the fill-in intent's flag mask, flag values and extra flags, so
			// the fill-in intent changes nothing.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_ACTION,
					new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
					Integer.valueOf(0).intValue());
		}
		 
    }

	/**
	 * Consuming the purchase makes the item unowned again so it can be bought anew; the consume
	 * outcome is only logged.
	 */
	public void cancelItem(final Activity activity) {
		System.out.println("InAppUtil.cancelItem");
		IabHelper iab = new IabHelper(activity, base64EncodedPublicKey);
    	iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    		
    		@Override
    		public void onIabSetupFinished(IabResult result) {
    			try {
    				if(result!=null&&result.isSuccess()){
    					Purchase purchase = iab.queryInventory().getPurchase(AD_REMOVAL_BUY_ID);
    					if(purchase!=null){
    						try {
    							iab.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
    								
    								@Override
    								public void onConsumeFinished(Purchase purchase, IabResult result) {
    									System.out.println("InAppUtil.onConsumeFinished CANCELADO : "+purchase.getSku());
    								}
    							});
    						} catch (IabHelper.IabAsyncInProgressException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    			} catch (IabException e) {
    				e.printStackTrace();
    			}
    		}
    	});
	}

	/**
	 * Unbinds only if start created a connection; clearing the stub makes buyItem a no-op
	 * afterwards.
	 */
	public void destroy(Activity activity) {
        if (mServiceConn != null) {
        	activity.unbindService(mServiceConn);
        }
        mService = null;
	}
	
	public void start(final Activity ac, final SearchListener searchListener) {
		System.out.println("InAppUtil.start");
		
        mServiceConn = new ServiceConnection() {
           @Override
           public void onServiceConnected(ComponentName name, 
                   IBinder service) {
        	   System.out.println("InAppUtil.onServiceConnected");
               mService = IInAppBillingService.Stub.asInterface(service);
               searchItem(ac, searchListener);
           }
           
           @Override
           public void onServiceDisconnected(ComponentName name) {
        	   System.out.println("InAppUtil.onServiceDisconnected");
               // Until the service reconnects, buyItem does nothing.
               mService = null;
           }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the package keeps the bind intent from resolving to any other app's billing
        // service.
        serviceIntent.setPackage("com.android.vending");
        ac.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
	
}
