/*
 * Supplies spinner rows from one of two sources, chosen by type. Type 1, which the list
 * constructor leaves in place, reads SpinerListItem names from a list, and any other type reads
 * plain strings from an array. getCount, getItem and getView all branch on the same type, so each
 * one reads the same source. Each row is a horizontal LinearLayout holding one centered TextView.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.SpinerListItem;

import java.util.List;

public class SpinerAdapter extends BaseAdapter {
   private Context context;
   private List<SpinerListItem> myList;
   private String[] List;
   /**
    * Selects the data source: 1 means the item list, and any other value means the string array.
    */
   private int type = 1;

   public SpinerAdapter(Context context,List<SpinerListItem> myList){
      this.context=context;
      this.myList=myList;
   }
   /**
    * The array is read only when type is not 1.
    */
   public SpinerAdapter(Context context,String[] List,int type){
      this.context=context;
      this.List=List;
      this.type=type;
   }
   @Override
   public int getCount() {
      if(type==1){
         return myList.size();
      }else {
         return List.length;
      }

   }

   @Override
   public Object getItem(int position) {
      if(type==1){
         return myList.get(position);
      }else {
         return List[position];
      }

   }

   @Override
   public long getItemId(int position) {
      // The id is simply the position, so ids change when items are reordered.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A new row view is built on every call, and convertView is not reused.
      MyAdapterView myView=null;
      if(type==1) {
         SpinerListItem myListItem = myList.get(position);
         myView = new MyAdapterView(context, myListItem);
      }else{
         String myListString = List[position];
         myView = new MyAdapterView(context, myListString);
      }

      return myView;
   }

   /**
    * Both constructors build the same layout and differ only in where the text comes from.
    */
   class MyAdapterView extends LinearLayout{
      public MyAdapterView(Context context,SpinerListItem list) {
         super(context);
          setOrientation(LinearLayout.HORIZONTAL);
         setGravity(Gravity.CENTER_HORIZONTAL);
         LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT) ;
         // Margins and padding are in pixels, while setTextSize(16) uses scaled pixels.
         params.setMargins(1, 1, 1, 1);
         TextView tv = new TextView(context);
         tv.setText(list.getName());
         tv.setTextSize(16);
         tv.setTextColor(getResources().getColor(R.color.white_new_text));
         tv.setPadding(5, 10, 5, 10);
         addView(tv, params);
      }

      public MyAdapterView(Context context,String list) {
         super(context);
         setOrientation(LinearLayout.HORIZONTAL);
         setGravity(Gravity.CENTER_HORIZONTAL);
         LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT) ;
         params.setMargins(1, 1, 1, 1);
         TextView tv = new TextView(context);
         tv.setText(list);
         tv.setTextSize(16);
         tv.setTextColor(getResources().getColor(R.color.white_new_text));
         tv.setPadding(5, 10, 5, 10);
         addView(tv, params);
      }
   }
}
