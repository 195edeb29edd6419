/*
 * Fills a list with one card per stored video path: each row's thumbnail frame, rounded image and
 * play icon are sized from the screen width against a 1080-pixel design, and Glide loads the path
 * into the rounded view. Rows are recycled through convertView, so every layout parameter is set
 * again on each call. Tapping a row hands its position back to the hosting context, which must be
 * a MyWorkActivity.
 */
package belsara.fastandslow.videomaker.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import belsara.fastandslow.videomaker.Activity.MyWorkActivity;
import belsara.fastandslow.videomaker.R;

import java.util.ArrayList;

public class MyWorkAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> videos;
    LayoutInflater inflater = null;


    public MyWorkAdapter(Context c, ArrayList<String> myVideos) {
        mContext = c;
        videos= myVideos;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return videos.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.mywork_adapter, null);
        }

        RelativeLayout mainLay = vi.findViewById(R.id.mainLay);
        RoundedImageView img = vi.findViewById(R.id.image);
        ImageView play_icon = vi.findViewById(R.id.play_icon);
        ImageView video_thumb_bg = vi.findViewById(R.id.video_thumb_bg);

        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int w= mContext.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gap between cards, scaled from 50 px at 1080 width with integer division: at 720 px wide
        // it is 720*50/1080 = 33.
        int m= ((w*50)/1080);

        // Only the last row also gets a bottom margin, so the list ends with the same gap that
        // sits above every card.
        if(position==videos.size()-1)params.setMargins(0,m,0,m);
        else params.setMargins(0,m,0,0);
        mainLay.setLayoutParams(params);


        // At 720 px wide this frame is 668 by 345 px, the same size the rounded image gets below,
        // so the two overlap centred.
        RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams((w*1002)/1080, (w*518)/1080);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        video_thumb_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        video_thumb_bg.setLayoutParams(params1);





        RelativeLayout.LayoutParams params2 =new RelativeLayout.LayoutParams((w*1002)/1080, (w*518)/1080);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(params2);
        img.setCornerRadius((w*15)/1080);


        // The play icon is a square of 118 px per 1080, e.g. 78 px at 720 wide.
        RelativeLayout.LayoutParams params3 =new RelativeLayout.LayoutParams((w*118)/1080,(w*118)/1080);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_icon.setLayoutParams(params3);


        String url = videos.get(position);
        Glide.with(mContext)
                .load(url)
                .crossFade()
                .error(R.mipmap.ic_launcher)
                .into(img);

        // position is final so the listener keeps the index this view was bound to; a recycled
        // view gets a fresh listener when it is rebound.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MyWorkActivity)mContext).preview(position);

            }
        });

        return vi;
    }
}
