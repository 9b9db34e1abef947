/*
 * Supplies the main screen's grid cells, one per title, each showing its title in the asset font
 * "MyFont.TTF" and a picture. For positions below 9 the picture is the item's thumbnail when its
 * file exists in the app's external storage folder, or a download icon when it does not; positions
 * 9 and 10 always show the b1 and b2 drawables. Cells are reused through a ViewHolder kept in the
 * view tag. Grid positions index titles, imageIds and MainActivity.fileKeys alike, so the three
 * arrays must stay in the same order.
 */
package com.ixbeza.lullabyforbabysleep;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private final int[] imageIds;
    private final String[] titles;
    /**
     * Result of the last isDownloaded call: 1 when the file is present, 0 when it is missing; each
     * getView overwrites it.
     */
    private int downloadState=1;
    private LayoutInflater inflater;

    /**
     * getCount uses titles.length, so imageIds and MainActivity.fileKeys must hold at least as
     * many entries or getView throws on the extra positions.
     */
    public GridAdapter(Context context, String[] titles, int[] imageIds){
        this.context = context;
        this.imageIds = imageIds;
        this.titles = titles;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a data object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated cell loads the typeface and finds its child views; a recycled cell
        // already carries them in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_custom, viewGroup, false);
            holder = new ViewHolder();
            Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "MyFont.TTF");
            holder.title = convertView.findViewById(R.id.tv_grid_Name);
            holder.thumbnail = convertView.findViewById(R.id.grid_image);
            holder.title.setTypeface(fontBold);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //set the data
        holder.title.setText(titles[position]);
        // File existence is checked on every bind, so rebinding after a download swaps the
        // download icon for the thumbnail.
        downloadState = isDownloaded(MainActivity.fileKeys[position]);
        if(downloadState==1){
            holder.thumbnail.setImageResource(imageIds[position]);
        }
        else{
            holder.thumbnail.setImageResource(R.drawable.ic_download);
        }
        // Positions 9 and 10 run after the branch above and replace whatever it set.
        if (position==9) holder.thumbnail.setImageResource(R.drawable.b1);
        if (position==10) holder.thumbnail.setImageResource(R.drawable.b2);
        return convertView;
    }

    /*
    Holds the child views of a grid cell so that recycled cells can reuse them
    */

    public class ViewHolder {
        TextView title;
        ImageView thumbnail;
    }


    /**
     * Returns 1 if <external storage>/lullabyforbabysleep/<fileKey>.db exists and 0 otherwise,
     * storing the same value in downloadState; mkdirs creates the folder when it is missing.
     */
    public int  isDownloaded(String fileKey){

        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "lullabyforbabysleep"+File.separator);
        folder.mkdirs();
        File myFile = new File(folder, fileKey + ".db");
        if(myFile.exists()){
            downloadState = 1;
        }
        else {
            downloadState = 0;
            return downloadState;
        }
        return downloadState;
    }

}
