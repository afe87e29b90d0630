/*
 * Acts as the tag handler passed to Html.fromHtml: it writes its own list markers and hands tables
 * and images to a SpecialTagCallback. handleTag runs once for each opening and each closing tag.
 * The flags isOLOpen and isULOpen, the counter countOL and the marker style countCharType carry
 * list state from one call to the next, and the style is fixed when an ol opens. Table tags reach
 * the callback only once per handler instance. The static createTable separately builds a
 * row-and-cell view from HTML with Jsoup.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.views.CustomTextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.XMLReader;

public class CustomHtmlTagHandler implements Html.TagHandler{
    /**
     * Raw HTML that is parsed again with Jsoup to read the ol type attribute, because the
     * XMLReader attributes are not read here.
     */
    private final String tagbag;
    private final SpecialTagCallback specialTagCallback;
    public static final String HTAG_OL="ol";
    public static final String HTAG_UL="ul";
    public static final String HTAG_U="u";
    public static final String HTAG_LI="li";
    public static final String HTAG_TD="td";
    public static final String HTAG_TH="th";
    public static final String HTAG_TR="tr";
    public static final String HTAG_IMG="img";
    public static final String HTAG_TABLE="table";

    /**
     * td, th, tr and table each arrive as both opening and closing tags, so this flag limits
     * handleTableTag to one call per handler.
     */
    boolean isTableHandled;

    public static final String UTF_BULLET="&#8226;";
    private static final CharSequence REGEX_OL_TYPE = "([A|I|1])";
    private boolean isULOpen;

    /**
     * -1 means no numbered list is active, so li items get a bullet.
     */
    int countOL=-1;

    /**
     * 1 prints the counter as a character; any other value prints it as digits.
     */
    private int countCharType;
    private boolean isOLOpen;

    public CustomHtmlTagHandler(String tagbag, SpecialTagCallback specialTagCallback) {

        this.tagbag = tagbag;
        this.specialTagCallback=specialTagCallback;
    }

    @Override
    public void handleTag(boolean opening, String tagName, Editable output, XMLReader xmlReader) {
        if(tagName!=null)
        switch (tagName.toLowerCase())
        {
            case HTAG_OL:
                isOLOpen=opening;
                if(opening)
                    checkForOlType();
                else
                    countOL=-1;
                break;
            case HTAG_UL:
                isULOpen=opening;
                // A ul outside an ol drops the counter so its items are bulleted. Inside an ol the
                // counter is kept, so numbering carries on after the nested list closes.
                if(!isOLOpen)
                    countOL=-1;
                break;
            case HTAG_TD:
            case HTAG_TH:
            case HTAG_TR:
            case HTAG_TABLE:
                // clear() empties all text built up so far in the Editable, not only this tag's
                // text; the callback renders the table instead.
                output.clear();
                if(!isTableHandled){
                    isTableHandled=true;
                    specialTagCallback.handleTableTag();
                }
                break;
            case HTAG_IMG:
                output.clear();
                specialTagCallback.handleImageTag();
                break;
            case HTAG_LI:
                if(opening) {
                    output.append("\n");
                    // Items inside an ol get a bullet if a ul is open, without using up a number.
                    // Example for type "1": countOL starts at 0, so the first li prints "1." and
                    // the second "2.".
                    if(countOL!=-1){
                        if(isULOpen) {
                            output.append(Html.fromHtml(UTF_BULLET));
                        }else{
                            countOL++;
                            output.append(getCountChar(countOL)).append(".");
                        }
                    }else {
                        output.append(Html.fromHtml(UTF_BULLET));
                    }
                }
                break;
        }
    }

    // Reads the "type" attribute of the first <ol>; for "A" the counter starts at 64 so the first item becomes 'A'
    private void checkForOlType() {
        Document doc= Jsoup.parse(tagbag);
        Element ol=doc.select(HTAG_OL).first();
        String type=ol.attr("type");
        AMLog.d("ol type : "+type);
        switch (type){
            case "1":
                countCharType=3;
                countOL=0;
                break;
            case "I":
                countCharType=2;
                countOL=0;
                break;
            case "A":
                countCharType=1;
                countOL=64;
                break;
            default:
                countOL=0;
                break;
        }
    }

    private String getCountChar(int countOL) {
        switch (countCharType){
            case 1:
                // Casts the code point to a char, so 65 prints "A" and 66 prints "B". Type "I"
                // falls through to plain digits.
                return String.valueOf((char)countOL);

            case 2:
            case 3:
            default:
                return String.valueOf(countOL);
        }
    }
/**
 * Makes one TableRow per tr and one inflated CustomTextView per td. th cells are not selected, and
 * text() strips inner markup before setTextHtml. It returns the row container, not the inflated
 * root.
 */
public static LinearLayout createTable(Activity activity,String html){
        View llMain= activity.getLayoutInflater().inflate(R.layout.layout_html_custom_table,null);
        LinearLayout llRowContainer=llMain.findViewById(R.id.ll_row_container);
    Document doc= Jsoup.parse(html);
    Elements rows= doc.select(HTAG_TR);
    for (int i = 0; i < rows.size(); i++) {
        TableRow tableRow=createMainLayout(activity);
        Elements cols=rows.get(i).select(HTAG_TD);
        for (int j = 0; j < cols.size(); j++) {
            CustomTextView customTextView= (CustomTextView) activity.getLayoutInflater().inflate(R.layout.view_html_table_column_cell,null);

            String td=cols.get(j).text();
            AMLog.d("td: "+td);
            customTextView.setTextHtml(td);
            tableRow.addView(customTextView);
        }
        llRowContainer.addView(tableRow);
    }

    return llRowContainer;
}


    public static TableRow createMainLayout(Context mContext) {
        return new TableRow(mContext);
    }

}
