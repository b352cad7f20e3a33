/*
 * Renders one remote file entry into a list row. setData writes the name with its slashes removed,
 * a folder or file label, and an info line. The info line holds the last-modified time and, for
 * files only, a size rounded down to B, KB, MB or GB.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.SmbFileEntity;
import com.jess.arms.base.BaseHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHolder extends BaseHolder<SmbFileEntity> {

    @BindView(R.id.iv_avatar)
    ImageView mAvater;
    @BindView(R.id.tv_file_name)
    TextView mFileName;
    @BindView(R.id.tv_file_info)
    TextView mFileInfo;
    @BindView(R.id.tv_file_type)
    TextView mFileType;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public FileHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SmbFileEntity data, int position) {
        mFileName.setText(data.name.replace("/",""));
        // Any exception from size or date formatting is printed and leaves the info text
        // unchanged, while the name set above stays.
        try {
            String size = "";
            if (data.isDirectory){
                mFileType.setText("文件夹");
            }else{
                mFileType.setText("文件");
                // Integer division truncates, and each unit needs a quotient above 1. For
                // 5,000,000 bytes the GB test gives 0, then the MB test gives 4, so the row shows
                // 4 MB. For 1,500 bytes the KB quotient is 1, which fails the test, so the row
                // shows 1500 B.
                if(data.length/1024/1024/1024 > 1){
                    size =data.length/1024/1024/1024+" GB";
                }else if (data.length/1024/1024> 1){
                    size =data.length/1024/1024+" MB";
                }else if (data.length/1024> 1){
                    size =data.length/1024+" KB";
                }else{
                    size =data.length+" B";
                }
                size = "   "+size;
            }
            mFileInfo.setText(dateFormat.format(new Date(data.lastModifiedTime))+size);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
