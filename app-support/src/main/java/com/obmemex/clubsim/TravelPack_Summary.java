/*
 * Shows a summary screen for one travel data pack and lets the user pick a quantity before buying.
 * onCreate copies the pack's string details from the launching intent into fields and shows the
 * unit price; onResume then runs setupContent, which binds the views, the quantity controls and
 * the buy button. Each quantity change multiplies the per-unit cpPrice and normalPrice by the
 * quantity and passes the totals to showPrice. The buy button puts the quantity and totals into a
 * Bundle and routes by login and SIM preferences.
 */
package com.obmemex.clubsim;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class TravelPack_Summary extends BaseActivity implements ResponseListener
{
	/**
	 * Compared case-insensitively with "macau", which selects the fixed-quantity Macau flow; any
	 * other value is treated as an international pack.
	 */
	String	type;
	String	title;
	String	crossoutPrice;
	String	moreUrl;
	String	normalPrice;
	/**
	 * Parsed with Integer.parseInt on every quantity change, so it must hold a decimal integer; it
	 * caps the quantity.
	 */
	String	maxQty;
	/**
	 * Starts empty but is overwritten in onCreate by the "vascode" extra.
	 */
	String	vasCode							= "";
	String	showValidity;
	String	validity;
	String	description;
	/**
	 * Per-unit price as an integer string, multiplied by the quantity for the total passed to
	 * showPrice and to the buy Bundle.
	 */
	String	cpPrice;
	/**
	 * "yes" switches the buy button to the extend wording, or for Macau to an already-bought
	 * alert.
	 */
	String	subscribed;
	String	creditCardAutoRenew				= "";
	String	tncForPayment;
	
	Bundle extras;
	
	@Override
	public void onResponse( String response, ActionType actionType )
	{
		// Only an empty response or "timeout" counts as no response; every other response is
		// ignored here.
		if ( response.equalsIgnoreCase( "" ) || response.equalsIgnoreCase( "timeout" ) )
		{
			showError();
		}
	}
	
	public void setupContent()
	{
		// For Macau only the single-step buttons and the text field are disabled; the ten-step
		// buttons are left as they are.
		if ( type.equalsIgnoreCase( "macau" ) )
		{
			disableView( R.id.increaseBtn );
			disableView( R.id.decreaseBtn );
			disableView( R.id.user_buy_amount_et );
		}
		else
		{
			enableView( R.id.increaseBtn );
			enableView( R.id.decreaseBtn );
			enableView( R.id.user_buy_amount_et );
		}
		
		ImageView packIcon = (ImageView) findViewById( R.id.travelpack_result_content_image );
		// The icon is a Base64 string in preferences; an empty string leaves the layout's own
		// image in place.
		String packIconString = getPreference( "ClubSIM_STORE_AVATAR", "travel_icon", "");
		if ( !packIconString.equalsIgnoreCase( "" ) )
		{
			log( "packIcon is not empty", "travel_icon" );
			// Change Base64 String to Byte Array
			byte[] packIconByteArray = Base64.decode( packIconString, Base64.DEFAULT );
			packIcon.setImageBitmap( BitmapFactory.decodeByteArray( packIconByteArray, 0, packIconByteArray.length ) );
		}
		final TextView packDetails = (TextView) findViewById( R.id.travelpack_result_content_tv );
		// A title containing both '<' and '>' is rendered as HTML, where the literal two-character
		// sequence backslash-n becomes a break tag; otherwise that sequence becomes a real
		// newline.
		if ( title.contains( "<" ) && title.contains( ">" ) )
		{
			packDetails.setText( Html.fromHtml( title.replace( "\\n", "</br>" ) ) );
		}
		else
			
		{
			setTextById( R.id.travelpack_result_content_tv, title.replace( "\\n", "\n" ) );
		}
		Button buy_btn = (Button) findViewById( R.id.travelpack_summary_buyBtn );
		final ImageButton increase_btn = (ImageButton) findViewById( R.id.increaseBtn );
		final ImageButton increaseHuge_btn = (ImageButton) findViewById( R.id.increaseHugeBtn );
		final ImageButton decrease_btn = (ImageButton) findViewById( R.id.decreaseBtn );
		final ImageButton decreaseHuge_btn = (ImageButton) findViewById( R.id.decreaseHugeBtn );
		final TextView title_tv = (TextView) findViewById( R.id.travelpack_result_content_title_tv );
		final EditText qty_et = (EditText) findViewById( R.id.user_buy_amount_et );
		final TextView description_tv = (TextView) findViewById( R.id.voicepack_result2_content_tv );
		// The description uses the same escaped-newline convention as the title.
		setTextById( R.id.voicepack_result2_content_tv, description.replace( "\\n", "\n" ) );
		final Button moreBtn = (Button) findViewById( R.id.travelpack_content_moreBtn );
		// Clamps typed input and reprices. For example, with maxQty "5" and cpPrice "48", typing
		// 12 gives upperBound min(99, 5) = 5, so the field is reset to "5" and 240 is shown.
		// Calling setText here fires this watcher again, and the second pass finds 5 in range and
		// stops.
		qty_et.addTextChangedListener( new TextWatcher()
		{
			public void afterTextChanged( Editable s )
			{
				System.out.println( "afterTextChanged " + s.toString() );
				// An emptied field is left alone and the prices are not updated.
				if ( !s.toString().equalsIgnoreCase( "" ) )
				{
					int quantity = Integer.parseInt( s.toString() );
					// Set upper bound: 99, or the pack's maxQty when it is lower
					int upperBound = Math.min( 99, Integer.parseInt( maxQty ) );
					if ( quantity > upperBound )
					{
						qty_et.setText( upperBound + "" );
						quantity = upperBound;
					}
					// Set lower bound
					if ( quantity < 1 )
					{
						qty_et.setText( "1" );
						quantity = 1;
					}
					
					String quantity_string = quantity + "";
					String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
					String user_buy_normalPrice = quantity * Integer.parseInt( normalPrice ) + "";
					showPrice( user_buy_cpPrice, user_buy_normalPrice );
				}
			}
			
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
				System.out.println( "beforeTextChanged " + s.toString() );
			}
			
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				System.out.println( "ONtext changed " + s.toString() );
			}
		} );
		
		increase_btn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				// An empty field counts as 1, so pressing plus on an empty field shows 2. This
				// path caps only at maxQty, not at 99.
				int quantity = qty_et.getText().length() == 0 ? 1 : Integer.parseInt( qty_et.getText().toString() );
				quantity = quantity + 1;
				
				// Set upper bound
				if ( quantity > Integer.parseInt( maxQty ) )
					quantity = Integer.parseInt( maxQty );
				
				setTextById( R.id.user_buy_amount_et, quantity + "" );
				
				// The quantity is read back from the field instead of being reused, so the price
				// matches the text the field holds after setTextById.
				quantity = Integer.parseInt( qty_et.getText().toString() );
				String quantity_string = quantity + "";
				String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
				String user_buy_normalPrice = quantity * Integer.parseInt( normalPrice ) + "";
				
				showPrice( user_buy_cpPrice, user_buy_normalPrice );
			}
		} );
		
		increaseHuge_btn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				int quantity = qty_et.getText().length() == 0 ? 1 : Integer.parseInt( qty_et.getText().toString() );
				// For example, a field of 3 with maxQty "8" gives 13, which is capped to 8.
				quantity = quantity + 10;
				
				// Set upper bound
				if ( quantity > Integer.parseInt( maxQty ) )
					quantity = Integer.parseInt( maxQty );
				
				setTextById( R.id.user_buy_amount_et, quantity + "" );
				
				quantity = Integer.parseInt( qty_et.getText().toString() );
				String quantity_string = quantity + "";
				String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
				String user_buy_normalPrice = quantity * Integer.parseInt( normalPrice ) + "";
				
				showPrice( user_buy_cpPrice, user_buy_normalPrice );
			}
		} );
		decrease_btn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				int quantity = qty_et.getText().length() == 0 ? 1 : Integer.parseInt( qty_et.getText().toString() );
				// The lower bound is 1, so pressing minus at 1 leaves 1.
				quantity = quantity - 1;
				
				// set lower bound
				if ( quantity < 1 )
					quantity = 1;
				setTextById( R.id.user_buy_amount_et, quantity + "" );
				
				quantity = Integer.parseInt( qty_et.getText().toString() );
				String quantity_string = quantity + "";
				String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
				String user_buy_normalPrice = quantity * Integer.parseInt( normalPrice ) + "";
				
				showPrice( user_buy_cpPrice, user_buy_normalPrice );
			}
		} );
		
		decreaseHuge_btn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				int quantity = qty_et.getText().length() == 0 ? 1 : Integer.parseInt( qty_et.getText().toString() );
				// For example, a field of 4 gives -6, which is raised to 1.
				quantity = quantity - 10;
				
				// set lower bound
				if ( quantity < 1 )
					quantity = 1;
				setTextById( R.id.user_buy_amount_et, quantity + "" );
				
				quantity = Integer.parseInt( qty_et.getText().toString() );
				String quantity_string = quantity + "";
				String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
				String user_buy_normalPrice = quantity * Integer.parseInt( normalPrice ) + "";
				
				showPrice( user_buy_cpPrice, user_buy_normalPrice );
			}
		} );
		
		buy_btn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				if ( type.equalsIgnoreCase( "macau" ) )
				{
					trackEvent( "STORE-TRAVEL-BUY-MACAU", "" );
				}
				else
				{
					String gaDesc = "";
					// The event suffix is the description from its first literal backslash-n
					// onward, with every such sequence removed. For example, "Japan" followed by
					// backslash-n and "Daily 1GB" gives "Daily 1GB". With no such sequence, the
					// event name ends in "-".
					if ( description.contains( "\\n" ) )
					{
						int lineChangeIndex = description.indexOf( "\\n" );
						gaDesc = description.substring( lineChangeIndex );
						gaDesc = gaDesc.replace( "\\n", "".replace( " ", "_" ) );
					}
					trackEvent( "STORE-TRAVEL-BUY-" + gaDesc, "" );
				}
				
				// The quantity is taken unclamped from the field at tap time; an empty field
				// counts as 1.
				int quantity = qty_et.getText().length() == 0 ? 1 : Integer.parseInt( qty_et.getText().toString() );
				String quantity_string = quantity + "";
				String user_buy_cpPrice = Integer.parseInt( cpPrice ) * quantity + "";
				String user_buy_normalPrice = Integer.parseInt( normalPrice ) * quantity + "";
				
				Bundle bundle = new Bundle();
				bundle.putString( "type", "travel-" + type );
				bundle.putString( "options_desc", title );
				bundle.putString( "options_normalprice", user_buy_normalPrice );
				bundle.putString( "options_cpprice", user_buy_cpPrice );
				// Under this key the Bundle carries the chosen quantity, not the pack's maxQty.
				bundle.putString( "options_maxqty", quantity_string );
				bundle.putString( "options_vascode", vasCode );
				bundle.putString( "creditcard_autorenew" , creditCardAutoRenew );
				// Title and description are joined with two literal backslash-n sequences, keeping
				// the escaped-newline form used by the incoming strings.
				bundle.putString( "details", title + "\\n\\n" + description );
				bundle.putString( "user_qty", quantity + "" );
				bundle.putString( "tnc_forpayment", tncForPayment + "" );
				
				// A non-empty "sid" in the ClubSIM_Login preferences is what counts as logged in.
				if ( !getPreference( "ClubSIM_Login", "sid", "" ).equalsIgnoreCase( "" ) )
				{
					String mrtList = getPreference( "ClubSIM_Login", "mrtlist", "" );
					log( "mrtlist - ", mrtList );
					// if have login, check the SIM list
					if ( mrtList.contains( "mrt" ) )
					{
						// if have active sim, go to the payment summary
						if ( getActiveSimList().size() != 0 )
							openActivity( PaySummary.class, bundle );
						else
							showAlertDialog( null, getResources().getString( R.string.dialog_message_noactivatesim ), getResources().getString( R.string.dialog_ok_text ), dismissListener );
					}
					else
					{
						showAlertDialog( null, getResources().getString( R.string.dialog_message_nosim ), getResources().getString( R.string.dialog_ok_text ), dismissListener );
					}
				}
				else
				{
					// not logged in
					openPage( 70000050, bundle );
				}
			}
		} );
		
		String buyBtnWord = "";
		// Only a showValidity of "yes" gives the pack-specific title, the more button and the
		// validity wording; any other value gets the generic buy text.
		if ( showValidity.equalsIgnoreCase( "yes" ) )
		{
			if ( type.equalsIgnoreCase( "macau" ) )
			{
				title_tv.setText( getResources().getString( R.string.travelpack_macau_datapack_title ) );
				moreBtn.setVisibility( View.GONE );
				
				trackEvent( "STORE-TRAVEL-MACAU", "" );
				
				buyBtnWord = getResources().getString( R.string.travelpack_macau_buy_button_text );
				buy_btn.setText( buyBtnWord );
				
				// setOnClickListener replaces the purchase listener set above, so a subscribed
				// Macau user only ever sees the already-bought alert.
				if ( subscribed.equalsIgnoreCase( "yes" ) )
				{
					buy_btn.setOnClickListener( new View.OnClickListener()
					{
						
						@Override
						public void onClick( View arg0 )
						{
							showAlertDialog( null, getResources().getString( R.string.travel_macau_buy_already ), getResources().getString( R.string.dialog_ok_text ), dismissListener );
						}
					} );
				}
			}
			else
			{
				title_tv.setText( getResources().getString( R.string.travelpack_international_datapack_title ) );
				// The more button appears only when a URL was passed, and it opens that URL in
				// GeneralWebview under "target_url".
				if ( !moreUrl.equalsIgnoreCase( "" ) )
				{
					moreBtn.setVisibility( View.VISIBLE );
					moreBtn.setOnClickListener( new View.OnClickListener()
					{
						public void onClick( View v )
						{
							Bundle preBundle = new Bundle();
							preBundle.putString( "target_url", moreUrl );
							log( "GoTo GeneralWebview - ", moreUrl );
							openActivity( GeneralWebview.class, preBundle );
						}
					} );
				}
				else
				{
					moreBtn.setVisibility( View.GONE );
				}
				
				log( "target_desc - ", description );
				
				String gaDesc = "";
				if ( description.contains( "\\n" ) )
				{
					int lineChangeIndex = description.indexOf( "\\n" );
					gaDesc = description.substring( lineChangeIndex );
					gaDesc = gaDesc.replace( "\\n", "".replace( " ", "_" ) );
				}
				
				trackEvent( "STORE-TRAVEL-" + gaDesc, "" );
				
				// a validity of 30 days is shown as 1 month
				String validityWord = validity;
				// For example, validity "30" for a non-subscriber picks the in-month string and
				// shows "1"; validity "7" picks the plain string and shows "7".
				if ( subscribed.equalsIgnoreCase( "yes" ) )
				{
					if ( validity.equalsIgnoreCase( "30" ) )
					{
						validityWord = "1";
						buyBtnWord = getResources().getString( R.string.extendBtn_with_validity_text_inMonth );
					}
					else
						buyBtnWord = getResources().getString( R.string.extendBtn_with_validity_text );
				}
				else
				{
					if ( validity.equalsIgnoreCase( "30" ) )
					{
						validityWord = "1";
						buyBtnWord = getResources().getString( R.string.buyBtn_with_validity_text_inMonth );
					}
					else
						buyBtnWord = getResources().getString( R.string.buyBtn_with_validity_text );
				}
				
				// The chosen string resource carries the placeholder "xx", which is replaced by
				// the shown validity.
				buyBtnWord = buyBtnWord.replace( "xx", validityWord );
				buy_btn.setText( buyBtnWord );
			}
		}
		else
		{
			buyBtnWord = getResources().getString( R.string.buyBtn_with_no_validity_text );
			buy_btn.setText( buyBtnWord );
		}
		
		setupHeader( 70000013, new Bundle(), android.support.v4.content.ContextCompat.getColor( this, R.color.orange2 ) );
		refreshHeader();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// init and set (layout+title bar+hotmenu)
		initWindow();
		setContentView( R.layout.travelpack_summary );
		setupToolbar( 990001 );
		setPageId( 70000010 );
		
		try
		{
			// If there are no extras, getString on a null Bundle throws; the exception is logged,
			// and every field not yet assigned stays null, or empty for vasCode and
			// creditCardAutoRenew.
			extras = getIntent().getExtras();
			type = extras.getString( "type" );
			title = extras.getString( "title" );
			crossoutPrice = extras.getString( "crossoutprice" );
			moreUrl = extras.getString( "more" );
			normalPrice = extras.getString( "normalprice" );
			maxQty = extras.getString( "maxqty" );
			vasCode = extras.getString( "vascode" );
			showValidity = extras.getString( "showvalidity" );
			validity = extras.getString( "validity" );
			description = extras.getString( "desc" );
			cpPrice = extras.getString( "cpprice" );
			subscribed = extras.getString( "subscribed" );
			creditCardAutoRenew = extras.getString( "creditcard_autorenew" );
			tncForPayment = extras.getString( "tnc_forpayment" );
		}
		catch ( Exception e )
		{
			log( "get Bundle ", e.toString() );
		}
		
		// The unit prices are shown first, which is the price for a quantity of 1 before any
		// control is used.
		showPrice( cpPrice, normalPrice );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the views are bound
		// only after setContentView and the fields are filled.
		setupContent();
	}
}
