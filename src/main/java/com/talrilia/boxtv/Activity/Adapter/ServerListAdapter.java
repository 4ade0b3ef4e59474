/*
 * Shows server entries, each a JSON object with a name and a default flag, as RecyclerView rows,
 * with a checkbox ticked on the default one. Clicking a row rewrites the JSON array stored under
 * "server_list" in the "server_portal" preferences so that only that row is the default. It then
 * refills the list it was given from the saved array and redraws, so the caller's list and the
 * stored array stay in the same order.
 */
package com.talrilia.boxtv.Activity.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.boxtv.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.Myviewholder>
{
    private ArrayList<JSONObject> list;
    private Context context;
/**
 * Holds the same preferences the click handler reads and writes; opened once here so every bound
 * row shares it.
 */
SharedPreferences server_portal;
    public ServerListAdapter(ArrayList<JSONObject> list, Context context)
    {
        this.list = list;
        this.context=context;

        server_portal=context.getSharedPreferences("server_portal",Context.MODE_PRIVATE);

    }

    @Override
    public Myviewholder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_child_server_list, parent, false);
        return new Myviewholder(itemview);
    }

    @Override
    public void onBindViewHolder(final Myviewholder holder, final int position)
    {
        // A row missing "server_default" or "server_name" throws JSONException here, which is
        // caught, so that row keeps whatever text and check state the recycled holder last had.
        try {

            // The default row's layout asks for focus when it is bound; if several rows were
            // flagged, the last one bound would hold focus.
            if (list.get(position).getBoolean("server_default")) {
                holder.llchildlayoutserverlistviewholder.requestFocus();
            }

            holder.tvchildserverlistservername.setText(list.get(position).getString("server_name"));
            holder.tvchildserverlistserverurl.setText("http://***********************");

            if (list.get(position).getBoolean("server_default")) {
                holder.chbchildserverlist.setChecked(true);
            } else {
                holder.chbchildserverlist.setChecked(false);
            }


        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Make the clicked server the only default one, save the list and refresh
        holder.llchildlayoutserverlistviewholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                   // An empty or missing stored value makes the JSONArray constructor throw, so
                   // the click is caught and changes nothing.
                   JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));

                    for(int i=0;i<server_list.length();i++)
                    {
                        server_list.getJSONObject(i).put("server_default",false);
                    }

                    // The bind-time position indexes the stored array, so it relies on that array
                    // matching the list's order; an out-of-range position throws here before
                    // anything is saved.
                    server_list.getJSONObject(position).put("server_default",true);
                    SharedPreferences.Editor rem =server_portal.edit();
                    rem.putString("server_list",server_list.toString());
                    // commit writes synchronously, so the preference is saved before the shown
                    // list is rebuilt from the same array.
                    rem.commit();
                  // Clearing empties the caller's own list object, since the constructor kept that
                  // reference rather than a copy.
                  list.clear();
                    for(int i=0;i<server_list.length();i++)
                    {
                        list.add(server_list.getJSONObject(i));
                    }
                    // The whole list is redrawn because every row's checkbox may have changed, not
                    // just the clicked one.
                    notifyDataSetChanged();

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public class Myviewholder extends RecyclerView.ViewHolder
    {
        public TextView tvchildserverlistservername,tvchildserverlistserverurl;
        public CheckBox chbchildserverlist;
        public LinearLayout llchildlayoutserverlistviewholder;

        public Myviewholder(View itemView) {
            super(itemView);
            llchildlayoutserverlistviewholder=itemView.findViewById(R.id.llchildlayoutserverlistviewholder);
            chbchildserverlist=itemView.findViewById(R.id.chbchildserverlist);
            tvchildserverlistservername=itemView.findViewById(R.id.tvchildserverlistservername);
            tvchildserverlistserverurl=itemView.findViewById(R.id.tvchildserverlistserverurl);
        }
    }


    @Override
    public int getItemCount()
    {
        return list.size();
    }
}
