/*
 * Shows WebAmassScoreBean records in a list: each row gets the score, the write time and the type
 * info, and its background alternates between two colours by position. Rows are inflated once and
 * reused through a Holder kept in the view tag.
 */
package com.ixreno.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.beans.WebAmassScoreBean;
import com.ixreno.iwaimai.R;
import com.ixreno.util.AsyncImageBitmapLoader;

import java.util.List;

public class ListWebAmassScoreAdapter extends ArrayAdapter<WebAmassScoreBean> {
	private final static String TAG = "ListWebAmassScoreAdapter";
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;    
    private AsyncImageBitmapLoader asyncImageLoader;
	/**
	 * getView uses only the length of this array, 2, as the period of the row striping.
	 */
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

	public ListWebAmassScoreAdapter(Activity activity, List<WebAmassScoreBean> imageAndTexts, ListView listView) {
		super(activity, 0,imageAndTexts);
		this.listView = listView;
        asyncImageLoader = new AsyncImageBitmapLoader();
        inflater = activity.getLayoutInflater();	
        this.context = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebAmassScoreBean wbean = getItem(position);	
		
        Holder holder = null;
        // A new row is inflated only when no recycled view is passed in; otherwise the tag's
        // Holder supplies the cached child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.amass_score_list_item, null);
            
            holder = new Holder();
            holder.scoreView = (TextView) convertView.findViewById(R.id.score);
            holder.write_timeView = (TextView) convertView.findViewById(R.id.write_time);
            holder.type_infoView = (TextView) convertView.findViewById(R.id.type_info);
            convertView.setTag(holder);
        } else {
        	holder = (Holder) convertView.getTag();
        }
        
        // A null bean leaves the recycled row's earlier texts in place and only resets the
        // background.
        if(wbean!=null){
        	// The score is concatenated with "" so setText gets text rather than an int that would
        	// be read as a resource id.
        	holder.scoreView.setText(""+wbean.getScore());
        	holder.write_timeView.setText(wbean.getWrite_time());
        	holder.type_infoView.setText(wbean.getType_info());
        }
        // alternate row backgrounds
        if(position%colors.length==1){
        	// Odd positions such as 1 and 3 get near-opaque white; even positions such as 0 and 2
        	// fall to the else branch and get the 242,241,231 tint.
        	convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
        }else{
        	convertView.setBackgroundColor(Color.argb(250, 242, 241, 231));
        }
        return convertView;
	}
	
	/**
	 * Caches the three text views of one score row.
	 */
	static class Holder {
		TextView   scoreView;
		TextView   write_timeView;
	    TextView   type_infoView;
    }
	
}
