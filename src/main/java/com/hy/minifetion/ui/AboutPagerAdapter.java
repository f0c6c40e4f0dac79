/*
 * Builds all three pager pages once, in the constructor, and gives them to a ViewPager by
 * position. Page 0 is an inflated info layout showing the version name and a fixed text. Pages 1
 * and 2 are WebViews that load help.html and changes.html under AppConfig.HOME_URL. Because the
 * pages list never changes after construction, instantiateItem only attaches an existing view and
 * destroyItem only detaches it. titles needs one entry per page so that getPageTitle stays in
 * range.
 */
package com.hy.minifetion.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;

import java.util.ArrayList;
import java.util.List;

final class AboutPagerAdapter extends PagerAdapter
{
    /**
     * Any index other than 0, 1 or 2 returns null, so the constructor must only ask for those
     * three.
     */
    private View createPageView(int i) {
        View result = null;
        switch(i) {
        	case 0:
	            String version = MiniUtils.getVersionName();
	            result = inflater.inflate(R.layout.about, null);
	            ((TextView)result.findViewById(R.id.app_version)).setText((new StringBuilder("版本: ")).append(version).toString());
	            ((TextView)result.findViewById(R.id.app_desc)).setText(R.string.about_content);
	            // The donate button is shown only when the "aif" preference is above zero and
	            // "donate" is true; otherwise it keeps the visibility set in the layout.
	            if(Preferences.getInt("aif", 0) > 0 && Preferences.getBooleanOrFalse("donate"))
	                result.findViewById(R.id.btnDonate).setVisibility(View.VISIBLE);
	            break;
        	case 1:
        		result = createWebPage((new StringBuilder()).append(AppConfig.HOME_URL).append("/help.html").toString());
                break;
            case 2:
            	 result = createWebPage((new StringBuilder()).append(AppConfig.HOME_URL).append("/changes.html").toString());
                break;
        }
        return result;
    }
    private View createWebPage(String s)
    {
        View view = inflater.inflate(R.layout.webview, null);
        View progress = view.findViewById(R.id.loadingView);
        WebView webview = (WebView)view.findViewById(R.id.webview);
        WebSettings websettings = webview.getSettings();
        websettings.setDefaultTextEncodingName("UTF-8");
        // With no network the WebView uses cached content first, so a page loaded earlier can
        // still appear; when online the default cache mode is kept.
        if(!MiniUtils.isNetworkAvailable())
            websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setWebViewClient(new LoadingWebViewClient(this, progress));
        webview.loadUrl(s);
        return view;
    }
    
    
	public AboutPagerAdapter(AboutActivity aboutactivity, Context paramContext)
	{
		super();
		// The order here must match the page indices 0, 1 and 2 created below.
		titles = (new String[] {
            "\u5173\u4E8E", "\u5E2E\u52A9", "\u66F4\u65B0\u65E5\u5FD7"
        });
        activity=aboutactivity;
        context=paramContext;
        inflater = LayoutInflater.from(paramContext);
        // Building the pages eagerly means both web pages start loading as soon as the adapter
        // exists, before the user swipes to them.
        pages = new ArrayList(3);
        pages.add(createPageView(0));
        pages.add(createPageView(1));
        pages.add(createPageView(2));
	}
	
	public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
	{
		View localView = (View)this.pages.get(paramInt);
		// Index 0 puts the view first among the container's children. The view itself is returned
		// as the page key, which isViewFromObject relies on.
		paramViewGroup.addView(localView, 0);
		return localView;
	}

	public final boolean isViewFromObject(View paramView, Object paramObject)
	{
		// A plain identity test works because instantiateItem returns the page view itself as its
		// key.
		return paramView == paramObject;
	}

	public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
	{
		// This only detaches the view; it stays in pages and is added again on the next
		// instantiateItem.
		paramViewGroup.removeView((View)paramObject);
	}
	
	public final CharSequence getPageTitle(int i)
	{
		return titles[i];
	}

	public final int getCount()
	{
		return this.pages.size();
	}
	
	
	String titles[];
	LayoutInflater inflater;
	List pages;
	transient Context context;
	final AboutActivity activity;
}
