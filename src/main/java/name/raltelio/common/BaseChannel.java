/*
 * Static helpers and hooks for a developer address tagged with app and channel names, a rating
 * prompt, an upgrade prompt, and an in-app purchase API whose results come back through
 * IAPListener. The public showPromoMessage and showUpgradeDialog and all purchase methods do
 * nothing here. The protected dialog builders take a caller-prepared intent and start it when the
 * user accepts. The rating prompt depends on BaseApp, because its not-now button resets the
 * comment counter there.
 */
package name.raltelio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Provide certain channel-specific functionality.
 * Edit channel resources to enhance/change behavior.
 */
public abstract class BaseChannel {

  public static final String KEY_PAYLOAD = "sync_item";
  public static final String KEY_REQUEST = "request_code";
  public static final int SPLASH_SCREEN_REQUEST = 294375789;

  /**
   * Returns null whatever class is passed.
   */
  public static Class<?> setMainActivity(Class<?> mainActivity) {
    return null;
  }

  /**
   * States reported through IAPListener for ownership checks and completed purchases.
   */
  public enum OwnershipResult {
    OWNED,
    NOT_OWNED,
    CANT_CHECK,
    ERROR
  }

  public static interface IAPListener {
    public void onIAPInitialized(boolean ready);
    public void onOwnershipChecked(String item, OwnershipResult owned);
    public void onPurchaseCompleted(String item, OwnershipResult result);
  }

  /*****************************************************************
   * Application messaging support
   ****************************************************************/

  public static String getDevAddress(Resources resources) {
    // If '@' appears after at least one character, "+<app_name>.<channel_name>" is inserted just
    // before it; with no '@', or '@' at position 0, the string is returned unchanged.
    String distAddress = resources.getString(R.string.dev_email_address);
    int at = distAddress.indexOf('@');
    if (at > 0) {
      distAddress = distAddress.substring(0, at)
          +"+"+resources.getString(R.string.app_name)
          +"."+resources.getString(R.string.channel_name)
          +distAddress.substring(at, distAddress.length());
    }
    return distAddress;
  }

  /**
   * Add prompts to share/rate/fb-like your application here
   */
  public static void showPromoMessage(Context context) {
  }

  /**
   * Show a dialog suggesting that we give it "stars"
   */
  protected static void showPromoMessage(final Context context, final Intent commentIntent) {
    String commentMsg = context.getString(R.string.comment_msg);
    final String noMarket = context.getString(R.string.no_market);
    // Leaving either string resource empty turns the prompt off.
    if (TextUtils.isEmpty(commentMsg) || TextUtils.isEmpty(noMarket)) {
      // no comment features
      return;
    }
    AlertDialog.Builder commentBuilder = new AlertDialog.Builder(context)
        .setTitle(String.format(context.getString(R.string.comment_title),
            context.getString(R.string.app_name)))
        .setMessage(commentMsg);
    commentBuilder.setPositiveButton(R.string.comment_yes,
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            try {
              // If the intent cannot be started, the no_market text is shown as a toast; the
              // dialog is cancelled either way.
              context.startActivity(commentIntent);
            } catch (Exception e) {
              android.widget.Toast.makeText(context, noMarket, android.widget.Toast.LENGTH_LONG).show();
            }
            dialog.cancel();
          }
        });
    commentBuilder.setNeutralButton(R.string.not_now,
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            ((BaseApp)context.getApplicationContext()).resetCommentCounter();
            dialog.cancel();
          }
        });
    commentBuilder.setNegativeButton(R.string.comment_no, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
      }
    });
    commentBuilder.create().show();
  }

  /**
   * Show a dialog ad suggesting an upgrade.
   */
  public static void showUpgradeDialog(Context context, String upgradeMsg, String packageName){
  }

  /**
   * The positive button starts commentIntent and shows a no_market toast if that fails; the
   * negative button cancels.
   */
  protected static void showUpgradeDialog(final Context context, String upgradeMsg, final Intent commentIntent){
    new AlertDialog.Builder(context)
        .setMessage(upgradeMsg)
        .setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              context.startActivity(commentIntent);
            } catch (Exception e) {
              android.widget.Toast.makeText(context, R.string.no_market, android.widget.Toast.LENGTH_LONG).show();
            }
          }
        })
        .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.cancel();
          }
        })
        .create()
        .show();
  }

  /*****************************************************************
   * In-app purchases
   ****************************************************************/
  public void initializeIAP(Activity context, IAPListener listener){}

  /**
   * Empty hook; reports nothing to any listener.
   */
  public void checkOwnership(String... items) {
  }

  public void purchaseItem(String item, Bundle callback){
  }

  /**
   * Empty hook paired with initializeIAP.
   */
  public void finalizeIAP(){
  }
}
