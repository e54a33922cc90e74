/*
 * Maps the app's chosen variant ("csl", "clubsim", "1010" or "sun") to Android resource ids, so
 * shared screens can be re-skinned without their own branching. A single static variant string,
 * set once through setAppVariant, is read by every getter each time it is called.
 * getImageResourceId swaps base drawable ids for variant drawables, getStringResource picks one
 * entry per variant from a few error-string arrays, and the other getters return color, drawable
 * or string resource ids. Callers get ids, not resolved colors or images, so they still resolve
 * them through a Context or Resources.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;

import com.obmemex.sdk86easy.R;

public class AppVariantUtil {

    /**
     * Variant key shared by every getter; it starts as "csl", so any getter called before
     * setAppVariant answers as the "csl" variant.
     */
    private static String appVariant = "csl";

    /**
     * Replaces the variant for the whole process. Nothing is cached, so only resources fetched
     * after this call reflect the new value. Views that already applied colors or images keep the
     * old ones. Passing null makes every later getter that switches on the variant throw a
     * NullPointerException, because a Java switch on a null String does.
     */
    public static void setAppVariant(String value) {
        appVariant = value;
    }

    /**
     * Takes a base drawable id and returns the drawable the current variant should show in its
     * place. Ids with no variant counterpart come back unchanged, so callers can pass any drawable
     * id through it.
     */
    public static int getImageResourceId(int id){
        // This switch has no default, so an unrecognised variant falls through every case and the
        // caller's id is returned as given.
        switch (appVariant){
            case "csl":
                // The "csl" variant uses the base drawables directly, so no id is swapped.
                break;
            case "clubsim":
                // Each branch of the if/else chain compares against one base id, and the first
                // match rewrites id once. Example: with "clubsim", icon_setting_2 becomes
                // icon_setting_clubsim, the same result icon_setting gives.
                if(id == R.drawable.keypad_back) id = R.drawable.keypad_back_clubsim;
                else if(id == R.drawable.noti_icon_csl) id = R.drawable.icon_clubsim;
                else if(id == R.drawable.icon_contact) id = R.drawable.icon_contact_clubsim;
                else if(id == R.drawable.icon_edit) id = R.drawable.icon_edit_clubsim;
                else if(id == R.drawable.icon_recents) id = R.drawable.icon_recents_clubsim;
                else if(id == R.drawable.icon_setting||id == R.drawable.icon_setting_2) id = R.drawable.icon_setting_clubsim;
                else if(id == R.drawable.asset1) id = R.drawable.asset1_clubsim;
                else if(id == R.drawable.key_hash) id = R.drawable.key_hash_clubsim;
                else if(id == R.drawable.key0) id = R.drawable.key0_clubsim;
                else if(id == R.drawable.key1) id = R.drawable.key1_clubsim;
                else if(id == R.drawable.key2) id = R.drawable.key2_clubsim;
                else if(id == R.drawable.key3) id = R.drawable.key3_clubsim;
                else if(id == R.drawable.key4) id = R.drawable.key4_clubsim;
                else if(id == R.drawable.key5) id = R.drawable.key5_clubsim;
                else if(id == R.drawable.key6) id = R.drawable.key6_clubsim;
                else if(id == R.drawable.key6) id = R.drawable.key6_clubsim;
                else if(id == R.drawable.key7) id = R.drawable.key7_clubsim;
                else if(id == R.drawable.key8) id = R.drawable.key8_clubsim;
                else if(id == R.drawable.key9) id = R.drawable.key9_clubsim;
                else if(id == R.drawable.key0) id = R.drawable.key0_clubsim;
                else if(id == R.drawable.icon_call_csl) id = R.drawable.icon_call_clubsim;
                else if(id == R.drawable.keypad) id = R.drawable.keypad_clubsim;
                else if(id == R.drawable.mute) id = R.drawable.mute_clubsim;
                else if(id == R.drawable.mute2) id = R.drawable.mute2_clubsim;
                else if(id == R.drawable.icon_search ||id == R.drawable.search) id = R.drawable.search_clubsim;
                else if(id == R.drawable.select1) id = R.drawable.select1_clubsim;
                else if(id == R.drawable.select2) id = R.drawable.select2_clubsim;
                else if(id == R.drawable.speaker) id = R.drawable.speaker_clubsim;
                break;
            case "1010":
            {
                // Same first-match chain for the "1010" variant. Both icon_search and search
                // become search_1010, and noti_icon_csl becomes noti_icon_1010.
                if(id == R.drawable.add_call) id = R.drawable.add_call_1010;
                else if(id == R.drawable.icon_call_csl) id = R.drawable.icon_call_1010;
                else if(id == R.drawable.keypad_back) id = R.drawable.keypad_back_1010;
                else if(id == R.drawable.keypad) id = R.drawable.keypad_1010;
                else if(id == R.drawable.mute) id = R.drawable.mute_1010;
                else if(id == R.drawable.mute2) id = R.drawable.mute2_1010;
                else if(id == R.drawable.icon_search ||id == R.drawable.search) id = R.drawable.search_1010;
                else if(id == R.drawable.select1) id = R.drawable.select1_1010;
                else if(id == R.drawable.select2) id = R.drawable.select2_1010;
                else if(id == R.drawable.speaker) id = R.drawable.speaker_1010;
                else if(id == R.drawable.asset1) id = R.drawable.asset1_1010;
                else if(id == R.drawable.key_hash) id = R.drawable.key_hash_1010;
                else if(id == R.drawable.key0) id = R.drawable.key0_1010;
                else if(id == R.drawable.key1) id = R.drawable.key1_1010;
                else if(id == R.drawable.key2) id = R.drawable.key2_1010;
                else if(id == R.drawable.key3) id = R.drawable.key3_1010;
                else if(id == R.drawable.key4) id = R.drawable.key4_1010;
                else if(id == R.drawable.key5) id = R.drawable.key5_1010;
                else if(id == R.drawable.key6) id = R.drawable.key6_1010;
                else if(id == R.drawable.key6) id = R.drawable.key6_1010;
                else if(id == R.drawable.key7) id = R.drawable.key7_1010;
                else if(id == R.drawable.key8) id = R.drawable.key8_1010;
                else if(id == R.drawable.key9) id = R.drawable.key9_1010;
                else if(id == R.drawable.key0) id = R.drawable.key0_1010;
                else if(id == R.drawable.icon_contact) id = R.drawable.icon_contact_1010;
                else if(id == R.drawable.icon_edit) id = R.drawable.icon_edit_1010;
                else if(id == R.drawable.icon_recents) id = R.drawable.icon_recents_1010;
                else if(id == R.drawable.icon_setting||id == R.drawable.icon_setting_2) id = R.drawable.icon_setting_1010;
                else if(id == R.drawable.noti_icon_csl) id = R.drawable.noti_icon_1010;
            }
                break;
            case "sun":
                // The "sun" variant swaps only the notification icon; every other id passed in is
                // returned unchanged.
                if(id == R.drawable.noti_icon_csl) id = R.drawable.icon_sunmobile;
                break;
        }
        // Returns either the swapped id or the untouched argument; it never returns an id that was
        // not one of these two.
        return id;
    }

    /**
     * Returns text for a string resource id, except for the three array ids E119, E504 and E999.
     * For those it returns the array entry at the variant's position: index 0 for "csl" and
     * unknown variants, 1 for "1010", 2 for "clubsim", 3 for "sun". Each of those arrays therefore
     * needs at least four entries, or the "sun" lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String getStringResource(Context context, int id){
        // Every branch, including default, assigns text, so this empty initial value is never what
        // gets returned.
        String text="";
        switch (appVariant){
            case "csl":
            // Grouping default with "csl" means an unrecognised variant reads column 0 of the
            // error arrays instead of falling through with an empty string.
            default:
                if(id==R.array.E119) text = context.getResources().getStringArray(R.array.E119)[0];
                else if(id==R.array.E504) text = context.getResources().getStringArray(R.array.E504)[0];
                else if(id==R.array.E999) text = context.getResources().getStringArray(R.array.E999)[0];
                else text = context.getString(id);
                break;
            case "clubsim":
                // The "clubsim" variant reads the third entry, index 2, of each error array.
                if(id==R.array.E119) text = context.getResources().getStringArray(R.array.E119)[2];
                else if(id==R.array.E504) text = context.getResources().getStringArray(R.array.E504)[2];
                else if(id==R.array.E999) text = context.getResources().getStringArray(R.array.E999)[2];
                else text = context.getString(id);
                break;
            case "1010":
                // The "1010" variant reads index 1, so the column order inside the arrays is not
                // the order of these cases.
                if(id==R.array.E119) text = context.getResources().getStringArray(R.array.E119)[1];
                else if(id==R.array.E504) text = context.getResources().getStringArray(R.array.E504)[1];
                else if(id==R.array.E999) text = context.getResources().getStringArray(R.array.E999)[1];
                else text = context.getString(id);
                break;
            case "sun":
                // The "sun" variant reads the fourth entry, index 3, the highest index this method
                // reads.
                if(id==R.array.E119) text = context.getResources().getStringArray(R.array.E119)[3];
                else if(id==R.array.E504) text = context.getResources().getStringArray(R.array.E504)[3];
                else if(id==R.array.E999) text = context.getResources().getStringArray(R.array.E999)[3];
                else text = context.getString(id);
                break;
        }
        return text;
    }

    /**
     * Returns the drawable id for the call-segment button background. The initial "csl" value is
     * also what an unrecognised variant gets, since there is no default case.
     */
    public static int getCallSegmentBtnBackground() {
        int resource = R.drawable.enable_button_style_csl;
        switch (appVariant){
            case "csl":
                resource = R.drawable.enable_button_style_csl;
                break;
            case "clubsim":
                resource = R.drawable.enable_button_style_clubsim;
                break;
            case "1010":
                resource = R.drawable.enable_button_style_1010;
                break;
            case "sun":
                resource = R.drawable.enable_button_style_sun;
                break;
        }
        return resource;
    }

    /**
     * Returns a color resource id for the call-segment button text: white only for "clubsim",
     * black for every other variant, including unknown ones that keep the initial value.
     */
    public static int getCallSegmentBtn_TextColor() {
        int resource = android.R.color.black;
        switch (appVariant){
            case "csl":
            case "1010":
                resource = android.R.color.black;
                break;
            case "clubsim":
                resource = android.R.color.white;
                break;
            case "sun":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Only "csl" and "1010" have cases here. "clubsim", "sun" and unknown variants all keep the
     * initial layout_border_csl.
     */
    public static int getCallLogBtnGroupBackground() {
        int resource = R.drawable.layout_border_csl;
        switch (appVariant){
            case "csl":
                resource = R.drawable.layout_border_csl;
                break;
            case "1010":
                resource = R.drawable.layout_border_1010;
                break;
        }
        return resource;
    }

    /**
     * Returns a color resource id for the status bar: cslStatusBar for "sun", and black for every
     * other variant, including unknown ones that keep the initial value.
     */
    public static int getStatusBarColor(){
        int resource = android.R.color.black;
        switch (appVariant){
            case "csl":
            case "clubsim":
            case "1010":
                resource = android.R.color.black;
                break;
            case "sun":
                resource = R.color.cslStatusBar;
                break;
        }
        return resource;
    }

    /**
     * Same shape as getStatusBarColor, but "sun" maps to yellow_sun for the navigation bar.
     */
    public static int getNavBarColor(){
        int resource = android.R.color.black;
        switch (appVariant){
            case "csl":
            case "clubsim":
            case "1010":
                resource = android.R.color.black;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
        }
        return resource;
    }

    /**
     * Color id for the user-number group background: black for "clubsim", dark_grey_1010 for
     * "1010", light_grey for all others.
     */
    public static int getUserNumGroupBackgroundColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = android.R.color.black;
                break;
            case "csl":
            case "sun":
            // A default label placed between cases still catches only values that match no case,
            // so this block serves "csl", "sun" and unknown variants alike.
            default:
                resource = R.color.light_grey;
                break;
            case "1010":
                resource = R.color.dark_grey_1010;
                break;
        }
        return resource;
    }

    /**
     * Text color for the same user-number group, chosen to contrast with
     * getUserNumGroupBackgroundColor. For example, "clubsim" pairs white text with the black
     * background.
     */
    public static int getUserNumGroupTextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = android.R.color.white;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
            case "csl":
            case "sun":
            default:
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Call-log tab underline color id: pink_clubsim for "clubsim", black for "1010", cslOrange for
     * "sun", "csl" and unknown variants.
     */
    public static int getCallLogTabUnderlineColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "sun":
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Background color of a call-log tab that is not highlighted. Each of the four variants has
     * its own id, and unknown variants share the "csl" orange.
     */
    public static int getCallLogTabBackgroungColor_notHighlight(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.tab_background_clubsim;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Text color for a call-log tab that is not highlighted, one id per variant, with unknown
     * variants using cslOrangeLight.
     */
    public static int getCallLogTabTextColor_notHighlight(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.tab_text_clubsim;
                break;
            case "sun":
                resource = android.R.color.white;
                break;
            case "csl":
            default:
                resource = R.color.cslOrangeLight;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Text color for the highlighted call-log tab: black for "clubsim" and "1010",
     * tab_text_clubsim for "sun", "csl" and unknown variants.
     */
    public static int getCallLogTabTextColor_highlight(){
        int resource;
        switch (appVariant){
            case "sun":
            case "csl":
            default:
                resource = R.color.tab_text_clubsim;
                break;
            case "clubsim":
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Fill color of a selected segment. It returns the same ids as getSegmentTextColor_notSelect,
     * so the selected fill and the unselected text share one accent per variant.
     */
    public static int getSegmentColor_select(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Fill color of an unselected segment: black for "1010", white for every other variant.
     */
    public static int getSegmentColor_notSelect(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = android.R.color.white;
                break;
            case "sun":
                resource = android.R.color.white;
                break;
            case "csl":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Text color of a selected segment. It returns the same ids as getSegmentColor_notSelect, so
     * selected text takes the unselected fill color.
     */
    public static int getSegmentTextColor_select(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = android.R.color.white;
                break;
            case "sun":
                resource = android.R.color.white;
                break;
            case "csl":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Text color of an unselected segment, using each variant's accent: pink_clubsim, yellow_sun,
     * yellow_1010, or cslOrange for "csl" and unknown variants.
     */
    public static int getSegmentTextColor_notSelect(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Call-log list background color id: black only for "1010", white otherwise.
     */
    public static int getCallLog_recyclerView_background_color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "sun":
            case "csl":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Contact-list background color id, with the same split as the call-log list: black only for
     * "1010", white otherwise.
     */
    public static int getContactList_recyclerView_background_color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "sun":
            case "csl":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Accent color id for the call-log edit text, one per variant; unknown variants get cslOrange.
     */
    public static int getCallLog_edit_text_color(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Background of the dial-pad input field: dark_grey for "1010", lighter_grey for every other
     * variant.
     */
    public static int getDialPad_userInput_baground_color(){
        int resource;
        switch (appVariant){
            case "sun":
            case "csl":
            case "clubsim":
            default:
                resource = R.color.lighter_grey;
                break;
            case "1010":
                resource = R.color.dark_grey;
                break;
        }
        return resource;
    }

    /**
     * App title text color: yellow_1010 for "1010", white for all others.
     */
    public static int getAppTitleTextColor(){
        int resource;
        switch (appVariant){
            case "sun":
            case "csl":
            case "clubsim":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Returns a string resource id, not text. Only "sun" gets appTitle_sun; every other value,
     * known or not, gets appTitle_normal.
     */
    public static int getAppTitleText(){
        int resource;
        switch (appVariant){
            case "sun":
                resource = R.string.appTitle_sun;
                break;
            default:
                resource = R.string.appTitle_normal;
                break;
        }
        return resource;
    }

    /**
     * Color id for the number shown on the call screen: light_grey for "1010", dark_grey
     * otherwise.
     */
    public static int getCallScreenCallingNumTextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = R.color.dark_grey;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Color id for the caller name on the call screen, using each variant's accent; unknown
     * variants get cslOrange.
     */
    public static int getCallScreenCallingNameTextColor(){
        int resource;
        switch (appVariant){
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Region text color on the call screen. "clubsim" has its own case but gets the same dark_grey
     * as "sun", "csl" and unknown variants; only "1010" differs.
     */
    public static int getCallScreenRegionTextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.dark_grey;
                break;
            case "sun":
            case "csl":
            default:
                resource = R.color.dark_grey;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Call-info text color: dark_grey for "1010", lighter_grey for every other variant, including
     * "clubsim" through its own case.
     */
    public static int getCallScreenCallingInfoColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.lighter_grey;
                break;
            case "sun":
            case "csl":
            default:
                resource = R.color.lighter_grey;
                break;
            case "1010":
                resource = R.color.dark_grey;
                break;
        }
        return resource;
    }

    /**
     * In-call screen background color id: black for "1010", white otherwise.
     */
    public static int getInCallScreen_background_color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Dial-pad background color id, with the same black/white split as the in-call screen.
     */
    public static int getDialPad_background_color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Dial-pad input text color: light_grey on the "1010" black background, black for all other
     * variants.
     */
    public static int getDialPad_UserInput_textColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.black;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Call-log item text color, following the same light_grey / black split as the dial-pad input
     * text.
     */
    public static int getCallLogItem_TextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.black;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Color id for the "all contacts" element of the contact list: black for "1010", white
     * otherwise.
     */
    public static int getContactList_AllContact_Color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }

    /**
     * Text color for the same "all contacts" element, using each variant's accent; unknown
     * variants get cslOrange.
     */
    public static int getContactList_AllContact_TextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Sidebar text color: pink_clubsim for "clubsim", yellow_1010 for "1010", and light_blue for
     * "csl", "sun" and unknown variants.
     */
    public static int getSidebar_TextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "csl":
            case "sun":
            default:
                resource = R.color.light_blue;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Contact index text color: dark_grey for "1010", light_grey for every other variant.
     */
    public static int getContactIndex_TextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = R.color.light_grey;
                break;
            case "1010":
                resource = R.color.dark_grey;
                break;
        }
        return resource;
    }

    /**
     * Contact name text color: light_grey for "1010", black for every other variant.
     */
    public static int getContactName_TextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = android.R.color.black;
                break;
            case "1010":
                resource = R.color.light_grey;
                break;
        }
        return resource;
    }

    /**
     * Horizontal rule color id, with the same split as getContactIndex_TextColor.
     */
    public static int getHRline_Color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = R.color.light_grey;
                break;
            case "1010":
                resource = R.color.dark_grey;
                break;
        }
        return resource;
    }

    /**
     * Contact phone number color: dark_grey_1010 for "1010", lighter_grey otherwise.
     */
    public static int getContactPhone_Color(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "csl":
            case "sun":
            default:
                resource = R.color.lighter_grey;
                break;
            case "1010":
                resource = R.color.dark_grey_1010;
                break;
        }
        return resource;
    }

    /**
     * Clipboard text color, using each variant's accent; unknown variants get cslOrange.
     */
    public static int getClipboardTextColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
                resource = R.color.pink_clubsim;
                break;
            case "csl":
            default:
                resource = R.color.cslOrange;
                break;
            case "sun":
                resource = R.color.yellow_sun;
                break;
            case "1010":
                resource = R.color.yellow_1010;
                break;
        }
        return resource;
    }

    /**
     * Clipboard background color: black only for "1010", white for every other variant, so it
     * contrasts with getClipboardTextColor.
     */
    public static int getClipboardBackgroundColor(){
        int resource;
        switch (appVariant){
            case "clubsim":
            case "sun":
            case "csl":
            default:
                resource = android.R.color.white;
                break;
            case "1010":
                resource = android.R.color.black;
                break;
        }
        return resource;
    }
}
