/*
 * Backs a ListView of user search results and filters it by name as the user types. The list
 * passed to the constructor is the one displayed, and filter clears and refills it. A copy taken
 * at construction keeps the full set to filter from. getView reuses row views through a ViewHolder
 * stored in the view's tag, and opens the tapped user's profile.
 */
package com.melvoria.kalainayam.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Model.SearchUserListDatum;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchListViewAdapter extends BaseAdapter {

    private List<SearchUserListDatum> searchUserListDatumList = null;
    /**
     * A copy of the full result set, taken in the constructor; filter never changes it, so
     * clearing the query restores every user.
     */
    private ArrayList<SearchUserListDatum> arraylist;
    Context mContext;
    LayoutInflater inflater;

    public SearchListViewAdapter(Context context,
                                 List<SearchUserListDatum> searchUserListDatumList) {
        mContext = context;
        this.searchUserListDatumList = searchUserListDatumList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<SearchUserListDatum>();
        this.arraylist.addAll(searchUserListDatumList);
    }

    /**
     * Caches a row's views so that a recycled row skips findViewById; userID is filled in on tap.
     */
    public class ViewHolder {
        CircleImageView circleImageView;
        TextView name, userStatus;
        LinearLayout linearLayout;
        int userID = 0;
    }

    @Override
    public int getCount() {
        return searchUserListDatumList.size();
    }

    @Override
    public SearchUserListDatum getItem(int position) {
        return searchUserListDatumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when the ListView offers none to recycle; its holder then
        // travels with the view as its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.search_listview_item, null);
            //Locate the views in search_listview_item.xml

            holder.linearLayout = (LinearLayout) view.findViewById(R.id.search_header_linear);
            holder.name = (TextView) view.findViewById(R.id.name);

            holder.userStatus = (TextView) view.findViewById(R.id.user_status);

            holder.circleImageView = (CircleImageView) view.findViewById(R.id.imageUser);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(searchUserListDatumList.get(position)
                .getUserName());

        holder.userStatus.setText(searchUserListDatumList.get(position).getStatus());
        String pic = searchUserListDatumList.get(position).getProfilePic();

        // The picture is loaded for a non-empty URL, else the placeholder.
        if (pic != null && !pic.isEmpty()){
            Glide.with(mContext).load(pic).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.circleImageView);
        } else {
            Glide.with(mContext).load(R.drawable.ic_person_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.circleImageView);
        }
        // Listen for ListView Item Click
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read at tap time for the captured position; 0 is treated as no user,
                // and nothing opens.
                holder.userID = searchUserListDatumList.get(position).getUserId();
                if (holder.userID != 0) {
                    Intent intent = new Intent(mContext, UserIndivitualProfileActivity.class);
                    intent.putExtra("user_id", holder.userID);
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Lowercases the query with the default locale and rebuilds the shown list from the full copy.
     * An empty query restores every entry; otherwise only names that contain the query, ignoring
     * case, stay, in their original order. For example, "B" keeps "Abc" and drops "Xyz". The
     * caller's list object is changed in place, and then the ListView redraws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        searchUserListDatumList.clear();
        if (charText.length() == 0) {
            searchUserListDatumList.addAll(arraylist);
        } else {
            for (SearchUserListDatum wp : arraylist) {
                if (wp.getUserName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    searchUserListDatumList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
