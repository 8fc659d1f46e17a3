/*
 * Routes a link string to an app screen. Links carrying needlogin=1 send logged-out users to
 * LoginActivity and stop there. Any other scheme opens in BrowserActivity, and mxep links choose
 * an activity from their page query value. LoginHelper supplies the login state for the needlogin
 * gate and for the wishlist and fishgame pages.
 */
package com.jalvadex.mxep.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.redbird.MixProject.AppActivity;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.MainActivity;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.browser.BrowserActivity;
import com.jalvadex.mxep.ui.goods.GoodsDetailActivity;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.resale.ResaleListActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.ui.winning.WinningDialogActivity;
import com.jalvadex.mxep.ui.wishlist.WishlistActivity;

public class UriUtils {

	/**
	 * A blank uri is ignored. Links of another scheme or none go to BrowserActivity with name, and
	 * mxep links dispatch on the page query parameter.
	 */
	public static void openUri(Context context, String uri, String name) {
		if (StringUtils.isBlank(uri)) {
			return;
		}

		Uri dest = Uri.parse(uri);
		// This is a plain substring test anywhere in the link, and only a matching key below
		// triggers the gate.
		if(uri.indexOf("needlogin") != -1){

			int paramIndex = uri.indexOf("?");

			if(paramIndex != -1){
				// Everything after the first '?' is parsed by hand, including any fragment text.
				String param = uri.substring(paramIndex + 1, uri.length());

				String[] params = param.split("&");
				for (String p : params) {
					// split drops trailing empty strings, so "needlogin=" yields one element and
					// is skipped, like a pair without '='.
					String[] p1 = p.split("=");
					if (p1 != null && p1.length >= 2){
						String key = p1[0];
						String value = p1[1];

						if(key.equalsIgnoreCase("needlogin")){
							// A non-numeric value makes parseInt throw NumberFormatException.
							int needLogin = StringUtils.isBlank(value) ? 0 : Integer.parseInt(value);
							// Only a value of 1 with no login ends routing here; anything else
							// falls through to normal dispatch.
							if(needLogin == 1 && !LoginHelper.isLogin()){
								context.startActivity(new Intent(context, LoginActivity.class));
								return;
							}
						}

					}
				}
			}
		}

		// A link with no scheme has a null scheme, so it also goes to the browser.
		if (!"mxep".equals(dest.getScheme())) {
			BrowserActivity.launchUrl(context, name, uri);
		} else {

			String page = dest.getQueryParameter("page");

			if (StringUtils.isBlank(page)) {
				return;
			}
			// A page value matching none of the branches does nothing.
			if (page.equalsIgnoreCase("share")) {
				context.startActivity(new Intent(context, ShareOrderListActivity.class));

			} else if (page.equalsIgnoreCase("wishlist")) {

			    if(LoginHelper.isLogin()) {
                    context.startActivity(new Intent(context, WishlistActivity.class));
                }else{
			        // A logged-out user who asks for the wishlist lands on MainActivity instead.
			        context.startActivity(new Intent(context, MainActivity.class));
                }

			} else if (page.equalsIgnoreCase("recharge")) {

				context.startActivity(new Intent(context, RechargeActivity.class));

			} else if (page.equalsIgnoreCase("winning")) {

                // A missing or non-numeric auction_date_id makes parseInt throw
                // NumberFormatException.
                int auction_date_id = Integer.parseInt(dest.getQueryParameter("auction_date_id") );
                String date_sn = dest.getQueryParameter("date_sn");
                String auction_name = dest.getQueryParameter("auction_name");
                String share_uri = dest.getQueryParameter("share_uri");
                String thumb = dest.getQueryParameter("goods_img");
                Intent it = new Intent();

                it.putExtra("auction_date_id",auction_date_id);
                it.putExtra("date_sn",date_sn);
                it.putExtra("auction_name",auction_name);
                it.putExtra("share_uri",share_uri);
                it.putExtra("thumb",thumb);
                // Only this branch adds FLAG_ACTIVITY_NEW_TASK, which lets the activity start from
                // a non-Activity context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setClass(context, WinningDialogActivity.class);
                context.startActivity(it);

			} else if (page.equalsIgnoreCase("auctions")){

                // The goods id is parsed the same way, so a missing id throws as well.
                int goods_id = Integer.parseInt(dest.getQueryParameter("id") );

                Intent intent = new Intent();
                intent.putExtra("id", goods_id );
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);

            }else if (page.equalsIgnoreCase("message")){

			    context.startActivity(new Intent(context, MessageActivity.class));

            }else if(page.equalsIgnoreCase("resale")){
			    context.startActivity(new Intent(context,ResaleListActivity.class));
            }else if(page.equalsIgnoreCase("fishgame")){
				if(LoginHelper.isLogin()){
					// The game launcher gets the stored access token; a logged-out user is sent to
					// login instead.
					AppActivity.actionStart(context,LoginHelper.getUserAuth().getAccess_token());
				}else {
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}

		}
	}

}
