/*
 * Shows a list of videos passed in through fragment arguments, or a no-video message when no list
 * came. onViewCreated reads a "header" string and a serialized "list" of SupportBean from the
 * arguments, sets the navigation bar title, and attaches CustomAdapter only when the list is
 * present. Each row shows a title, and tapping the title or the video icon calls
 * loadVideoAtPosition, which opens ViewPageActivity with that item's url and title. Rows whose
 * status is "show" also get a share icon that sends the url through a system chooser.
 */
package com.fenlaza.successpro.activity.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class VideoLibrary extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set only from the arguments, so it stays null when there are no arguments or no "list"; the
     * adapter reads it for every row.
     */
    private ArrayList<SupportBean> list_video = null;

    private ListView lvTraining = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_support_training, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String header = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // trimToNull turns a missing, empty or blank header into null, so for example "  "
            // falls through to the default video library title below.
            header = StringUtils.trimToNull(bundle.getString("header"));
            list_video = (ArrayList<SupportBean>) bundle.getSerializable("list");
        }
        if (header == null) {
            header = getResources().getString(R.string.video_library);
        }
        NavBarFragment.setupNavBar(header, null);

        // getView() here is the view returned by onCreateView, so these lookups search this
        // fragment's own layout.
        lvTraining = (ListView) getView().findViewById(R.id.list_training);

        getView().findViewById(R.id.bottom_bar).setVisibility(View.GONE);

        // The adapter is created only in this branch, so getCount never runs against a null list;
        // an empty but non-null list still takes this branch and shows no rows.
        if (list_video != null) {
            getView().findViewById(R.id.tv_novideo).setVisibility(View.GONE);
            lvTraining.setVisibility(View.VISIBLE);
            lvTraining.setAdapter(new CustomAdapter(getActivity()));
        } else {
            getView().findViewById(R.id.tv_novideo).setVisibility(View.VISIBLE);
            lvTraining.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loadVideoAtPosition(position);
    }

    /**
     * Sets the "url" and "title" extras that ViewPageActivity reads back; position must be a valid
     * index into list_video.
     */
    private void loadVideoAtPosition(int position) {
        Intent newIntent = new Intent(getActivity(), ViewPageActivity.class);
        newIntent.putExtra("url", list_video.get(position).getUrl());
        newIntent.putExtra("title", list_video.get(position).getTitle());
        startActivity(newIntent);
    }

    private class CustomAdapter extends BaseAdapter {

        LayoutInflater inf;

        public CustomAdapter(Context context) {
            inf = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list_video.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the SupportBean; rows read the bean from
            // list_video directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A freshly inflated row caches its child views in a holder stored as the tag, and a
            // recycled row reuses that holder instead of searching again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inf.inflate(R.layout.list_training, null);
                holder.txtTitle = (TextView) convertView
                        .findViewById(R.id.txt_title);
                holder.mVideo = (ImageView) convertView.findViewById(R.id.img_video);
                holder.imgShare = (ImageView) convertView
                        .findViewById(R.id.img_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtTitle.setText(list_video.get(position).getTitle());

            // Listeners are set again on every call because a recycled row may have shown another
            // position; each closure captures this call's position.
            holder.mVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideoAtPosition(position);
                }
            });

            // The comparison ignores case, so "SHOW" and "Show" also enable sharing; getStatus()
            // must not return null here.
            if (list_video.get(position).getStatus()
                    .equalsIgnoreCase("show")) {
                holder.imgShare.setVisibility(View.VISIBLE);
                holder.imgShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent picMessageIntent = new Intent(
                                    Intent.ACTION_SEND);
                            // The url travels as plain text, and the chooser lets the user pick
                            // the receiving app; any failure is only printed.
                            picMessageIntent.setType("text/*");
                            picMessageIntent
                                    .putExtra(
                                            Intent.EXTRA_TEXT,
                                            list_video
                                                    .get(position)
                                                    .getUrl());
                            startActivity(Intent
                                    .createChooser(
                                            picMessageIntent,
                                            getResources()
                                                    .getString(
                                                            R.string.share_link)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the icon's space so titles stay aligned, and clearing the
                // listener stops a recycled row from sharing the url of the position it held
                // before.
                holder.imgShare.setVisibility(View.INVISIBLE);
                holder.imgShare.setOnClickListener(null);
            }

            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideoAtPosition(position);
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        TextView txtTitle;
        ImageView mVideo;
        ImageView imgShare;
    }

}
