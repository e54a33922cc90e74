/*
 * Loads the travel packs and lets the user pick a pack option. onResume sends an action-230
 * request with cat=travel on the first resume and after each session change. onResponse passes an
 * accepted reply to parseTravelPacks. That method reveals the layout hidden in onCreate, sets the
 * cached icon, and sorts each package into one of two sections by its title. It inflates one row
 * per option. Tapping a row opens TravelPack_Summary with the option's and package's fields. The
 * T&C button opens TNCWebview with type "travel".
 */
package com.obmemex.clubsim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

public class TravelPack extends BaseActivity implements ResponseListener {

	/**
	 * Session key taken at the last reload; empty until the first resume.
	 */
	String sessionKey = "";

	public TravelPack() {
		super();
	}

	public void parseTravelPacks(String response) {
		// The layout is revealed before parsing, so it shows even when the reply later fails to
		// parse.
		showView(R.id.travelpack_main_rl);
		
		ImageView contentImage = (ImageView) findViewById(R.id.travelpack_content_image);
		// The icon is a Base64 image cached in preferences. An empty value skips decoding and
		// keeps the image set in the layout.
		String packIcon = getPreference("ClubSIM_STORE_AVATAR", "travel_icon", "");
		if (!packIcon.equalsIgnoreCase("")) {
			log("packIcon is not empty", "travel_icon");
			byte[] imageData = Base64.decode(packIcon, Base64.DEFAULT);
			Bitmap bmp;
			bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			contentImage.setImageBitmap(bmp);
		}
		try {
			log("ACTION 230: ", response);
			JSONObject outputNode = new JSONObject(response);
			String outputResult = outputNode.getString("result");
			String code = outputNode.getString("code");
			String description = outputNode.getString("description");

			// getString throws JSONException when "packtnc" is missing. The whole reply then goes
			// to showError before any package is drawn.
			String packTnc = outputNode.getString("packtnc");
			log("packtnc - ", packTnc);

			if (outputResult.equalsIgnoreCase("success")) {
				@SuppressWarnings("unused") String sid = getPreference("ClubSIM_Login", "sid", "");
				if (sid.equalsIgnoreCase("")) {
					// not login
				} else {
					// login
				}

				// A missing "packages" array leaves only the icon on screen.
				JSONArray packages = outputNode.optJSONArray("packages");
				if (packages != null) {
					for (int i = 0; i < packages.length(); i++) {
						JSONObject smallnode = packages.getJSONObject(i);
						// Every field here is read with getString. A package missing any of them
						// throws, which stops parsing of that package and every later one and
						// shows the error.
						@SuppressWarnings("unused") String allowpurchase = smallnode.getString("allowpurchase");
						String title = smallnode.getString("title");
						@SuppressWarnings("unused") String category = smallnode.getString("category");
						@SuppressWarnings("unused") String packageDesc = smallnode.getString("desc");
						@SuppressWarnings("unused") String color = smallnode.getString("color");
						@SuppressWarnings("unused") String name = smallnode.getString("name");

						String tnc_forpayment = smallnode.getString("tnc");
						String showvalidity = smallnode.getString("showvalidity");
						String subscribed = smallnode.getString("subscribed");
						String validity = smallnode.getString("validity");
						@SuppressWarnings("unused") String tobeexpired = smallnode.getString("tobeexpired");
						String creditcard_autorenew = smallnode.getString("autorenew");

						JSONArray options = smallnode.optJSONArray("options");
						String pkgname = smallnode.getString("pkgname");

						// The lowercased title is searched for the travel_eng_macau and
						// travel_chi_macau resource strings. A match on either sends the package
						// to the second section; no match sends it to the first (ABC) section.
						int indexOf_pos = title.toLowerCase().indexOf(getResources().getString(R.string.travel_eng_macau));
						int indexOf_pos_zh = title.toLowerCase().indexOf(getResources().getString(R.string.travel_chi_macau));
						log("indexofpos - ", indexOf_pos + "");
						log("indexofpos zh - ", indexOf_pos_zh + "");

						// Both sections write to fixed views. If several packages land in the same
						// section, the last one's name, title and option rows are what remain on
						// screen.
						if (indexOf_pos == -1 && indexOf_pos_zh == -1) { // ABC

							((TextView) findViewById(R.id.travelpack_abc_tv)).setText(pkgname);
							((TextView) findViewById(R.id.travelpack_content_tv)).setText(title.replace("\\n", "\n"));

							Button tncBtn = (Button) findViewById(R.id.contentTncBtn);
							tncBtn.setTextColor(ContextCompat.getColor(this, R.color.orange2));
							
							// Copied into a final local so the click listener can read it.
							final String tncUrl = packTnc;
							tncBtn.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("target_url", tncUrl);
									bundle.putString("type", "travel");
									openActivity(TNCWebview.class, bundle);
								}
							});
							int options_size = options != null ? options.length() : 0;
							log("options_size - ", options_size + "");
							if (options_size > 0) {
								LinearLayout scroll_ll = (LinearLayout) findViewById(R.id.travelpack_dynamic_linear_content_ll);
								
								if (scroll_ll.getRootView() != null) {
									// Clears rows left by an earlier parse, such as one after a
									// session change, before new rows are added.
									scroll_ll.removeAllViews();
								}
								
								// All rows are inflated and added first. The next loop fills row j
								// from option j, so rows keep the order of the options.
								ArrayList<View> optVIews = new ArrayList<View>();
								for (int j = 0; j < options_size; j++) {
									optVIews.add(this.getLayoutInflater().inflate(R.layout.travelpack_content_item, null));
								}
								for (int k = 0; k < optVIews.size(); k++) {
									scroll_ll.addView(optVIews.get(k));
								}

								for (int j = 0; j < options_size; j++) {
									JSONObject opt_node = options.getJSONObject(j);

									final String optionTitle = opt_node.getString("title");
									final String crossoutprice = opt_node.getString("crossoutprice");
									final String more = opt_node.getString("more");
									final String normalprice = opt_node.getString("normalprice");
									final String maxqty = opt_node.getString("maxqty");
									final String vascode = opt_node.getString("vascode");
									final String desc = opt_node.getString("desc");
									final String cpprice = opt_node.getString("cpprice");
								
									Button moreBtn = (Button) optVIews.get(j).findViewById(R.id.travelpack_content_moreBtn);
									
									// INVISIBLE keeps the button's space in the row; the other
									// section uses GONE instead.
									if (more.equalsIgnoreCase("")) {
										moreBtn.setVisibility(View.INVISIBLE);
									} else {
										moreBtn.setVisibility(View.VISIBLE);
										moreBtn.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {
												// link
												Bundle bundle = new Bundle();
												bundle.putString("target_url", more);
												log("GoTo GeneralWebview - ", more);
												openActivity(GeneralWebview.class, bundle);
											}
										});
									}
									TextView titleTv = (TextView) optVIews.get(j).findViewById(R.id.travelpack_content_item_tv);
									TextView pricesTv = (TextView) optVIews.get(j).findViewById(R.id.travelpack_content_item_prices);
										// Titles containing "<" are rendered as HTML. The
										// two-character sequence backslash-n is first replaced by
										// a newline, which HTML rendering treats as white space.
										if (optionTitle.contains("<")) {
											String optionTitle2 = optionTitle.replace("\\n", "\n");
											CharSequence optionTitle3 = Html.fromHtml(optionTitle2);
											titleTv.setText(optionTitle3);
										} else {
											String optionTitle2 = optionTitle.replace("\\n", "\n");
											titleTv.setText(optionTitle2);
										}
										// Example: normalprice "88" and crossoutprice "120" give
										// "$88\n$120". The newline sits at index 3, so the strike
										// runs from index 5 to 8 and covers only "120", leaving
										// its "$" unstruck. With an empty crossout price, only
										// "$88" is shown.
										if (crossoutprice.equalsIgnoreCase("")) {
											pricesTv.setText("$" + normalprice);
										} else {
											String sourceString = "$" + normalprice + "\n$" + crossoutprice;
											Spannable spanTxt = new SpannableString(sourceString);
											int index = sourceString.indexOf("\n");
											if(index!=-1){
												StrikethroughSpan strikethrough = new StrikethroughSpan(); 
												spanTxt.setSpan(strikethrough,index+2,sourceString.length(), 0); 
												pricesTv.setText(spanTxt);
											}
										}

									RelativeLayout item = (RelativeLayout) optVIews.get(j).findViewById(
											R.id.cell_top);
									// A row tap passes the option's fields, the package's fields
									// and type "abc" to TravelPack_Summary.
									item.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("type", "abc");
											bundle.putString("crossoutprice", crossoutprice);
											bundle.putString("title", optionTitle);
											bundle.putString("more", more);
											bundle.putString("desc", desc);
											bundle.putString("cpprice", cpprice);
											bundle.putString("normalprice", normalprice);
											bundle.putString("creditcard_autorenew", creditcard_autorenew);
											bundle.putString("maxqty", maxqty);
											bundle.putString("vascode", vascode);
											bundle.putString("showvalidity", showvalidity);
											bundle.putString("validity", validity);
											bundle.putString("subscribed", subscribed);
											bundle.putString("tnc_forpayment", tnc_forpayment);
											openActivity(TravelPack_Summary.class, bundle);
										}
									});

								}
							}

						} else {
							((TextView) findViewById(R.id.travelpack_content_macau)).setText(pkgname);
							// Same row building as the ABC branch, but with its own container and
							// with the "more" button hidden.
							int options_size = options != null ? options.length() : 0;
							log("options_size - ", options_size + "");
							if (options_size > 0) {
								LinearLayout scroll_ll = (LinearLayout) findViewById(R.id.travelpack_dynamic_linear_content_macro_ll);
								if (scroll_ll.getRootView() != null) {
									scroll_ll.removeAllViews();
								}
								ArrayList<View> optVIews = new ArrayList<View>();
								for (int j = 0; j < options_size; j++) {
									optVIews.add(this.getLayoutInflater().inflate(R.layout.travelpack_content_item, null));
								}
								
								for (int k = 0; k < optVIews.size(); k++) {
									scroll_ll.addView(optVIews.get(k));
								}

								for (int j = 0; j < options_size; j++) {
									JSONObject opt_node = options.getJSONObject(j);

									final String optionTitle = opt_node.getString("title");
									final String crossoutprice = opt_node.getString("crossoutprice");
									final String more = opt_node.getString("more");
									final String normalprice = opt_node.getString("normalprice");
									final String maxqty = opt_node.getString("maxqty");
									final String vascode = opt_node.getString("vascode");
									final String desc = opt_node.getString("desc");
									final String cpprice = opt_node.getString("cpprice");
									
									Button moreBtn = (Button) optVIews.get(j).findViewById(R.id.travelpack_content_moreBtn);
									// GONE removes both the button and its space from the row.
									moreBtn.setVisibility(View.GONE);

									TextView titleTv = (TextView) optVIews.get(j).findViewById(R.id.travelpack_content_item_tv);
									TextView pricesTv = (TextView) optVIews.get(j).findViewById(R.id.travelpack_content_item_prices);
									
										// Here a title counts as HTML only if it has both "<" and
										// ">". Backslash-n is replaced by "</br>" before HTML
										// parsing, instead of by a newline as in the ABC branch.
										if (optionTitle.contains("<") && optionTitle.contains(">")) {
											String optionTitle2 = optionTitle.replace("\\n", "</br>");
											CharSequence optionTitle3 = Html.fromHtml(optionTitle2);
											titleTv.setText(optionTitle3);

										} else {
											String optionTitle2 = optionTitle.replace("\\n", "\n");
											titleTv.setText(optionTitle2);
										}
										if (crossoutprice.equalsIgnoreCase("")) {
											pricesTv.setText("$" + normalprice);
										} else {
											String sourceString = "$" + normalprice + "\n$" + crossoutprice;
											Spannable spanTxt = new SpannableString(sourceString);
											int index = sourceString.indexOf("\n");
											if(index!=-1){
												StrikethroughSpan strikethrough = new StrikethroughSpan(); 
												spanTxt.setSpan(strikethrough,index+2,sourceString.length(), 0); 
												pricesTv.setText(spanTxt);
											}
										}

									RelativeLayout item = (RelativeLayout) optVIews.get(j).findViewById(
											R.id.cell_top);
									// Same extras as the ABC row, except that type is "macau".
									item.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("type", "macau");
											bundle.putString("crossoutprice", crossoutprice);
											bundle.putString("title", optionTitle);
											bundle.putString("more", more);
											bundle.putString("desc", desc);
											bundle.putString("cpprice", cpprice);
											bundle.putString("normalprice", normalprice);
											bundle.putString("maxqty", maxqty);
											bundle.putString("creditcard_autorenew", creditcard_autorenew);
											bundle.putString("vascode", vascode);
											bundle.putString("showvalidity", showvalidity);
											bundle.putString("validity", validity);
											bundle.putString("subscribed", subscribed);
											bundle.putString("tnc_forpayment", tnc_forpayment);
											openActivity(TravelPack_Summary.class, bundle);
										}
									});

								}
							}

						}// end else

					}
				}
			} else {
				// A "result" other than "success" shows the error and draws no packages.
				log("ACTION 230: ", "Fail");
				showError();
			}
		} catch (JSONException e) {
			log("ACTION 230: ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Empty and "timeout" results show the error. Otherwise only an action-230 reply accepted by
	 * checkResponse is parsed.
	 */
	@Override public void onResponse(String result, ActionType actionType) {
		if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout")) {
			showError();
			return;
		}
		// 70000013 is also the header id used by showTravelPackLoading and by the travel case in
		// TNCWebview.
		if (actionType == ActionType.ACTION230 && checkResponse(result, 70000013, new Bundle())) {
			parseTravelPacks(result);
		}
	}

	public void showTravelPackLoading() {
		setupHeader(70000013, new Bundle(), ContextCompat.getColor(this, R.color.orange2));
		refreshHeader();
	}

	/**
	 * Builds the same query as the history request, but with action 230 and cat=travel. mrt is
	 * filled only when a sid is stored.
	 */
	public void requestTravelPacks() {
		String sid = getPreference("ClubSIM_Login", "sid", "");
		String mrt = "";
		if (!sid.equalsIgnoreCase("")) {
			mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}
		String lang = "eng";
		String actionParam = "230";
		if (getLanguage().equalsIgnoreCase("zh")) {
			lang = "chi";
		}
		String cat = "travel";
		String handleUrl = "?";
		handleUrl += "action=" + actionParam;
		handleUrl += "&lang=" + lang;
		handleUrl += "&platform=android";
		handleUrl += "&sid=" + sid;
		handleUrl += "&mrt=" + mrt;
		handleUrl += "&cat=" + cat;

		String requestUrl = getResources().getString(R.string.domain) + handleUrl;
		log("Action 230 request", requestUrl);
		RequestTask task = new RequestTask(this, this, ActionType.ACTION230, getResources().getString(R.string.dialog_loading_message));
		task.execute(requestUrl);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.travelpack);
		setupToolbar(990001);
		setPageId(70000010);
		// Stays hidden until parseTravelPacks runs, so the empty layout is not shown during the
		// request.
		hideView(R.id.travelpack_main_rl);
	}

	@Override protected void onResume() {
		super.onResume();
		// sessionKey is stored on each reload. Later resumes reload whenever isSessionChanged
		// reports a change against that key.
		if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {
			sessionKey = getSessionKey();
			// Written on each reload, before the request is sent.
			savePreference("ClubSIM_chat_module",
					"module", "CLUBSIM_APP_TRAVEL");
			requestTravelPacks();
			showTravelPackLoading();
		}
	}
}
