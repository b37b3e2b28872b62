/*
 * Builds and shows a scrollable dialog of thirteen sliders, one per beauty setting, each seeded
 * from the given BeautyParams. Moving a slider only updates a local values array and its label.
 * The "应用" button packs that array and the gender into a new BeautyParams for the Applied
 * callback, "关闭美颜" reports BeautyParams.OFF, and cancel reports nothing. It creates views and
 * shows a dialog, so it must run on the UI thread with a live Activity.
 */
package com.evrolio.zjzcamera.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartavan.sdk.zjzcamera.beauty.BeautyParams;

public final class LocalBeautyControls {

    /**
     * Called at most once per dialog, and only for the apply or turn-off buttons.
     */
    public interface Applied {
        void apply(BeautyParams params);
    }

    private LocalBeautyControls() {
    }

    public static AlertDialog show(Activity activity, BeautyParams current, int gender, Applied applied) {
        // names and values are parallel by index, and values must keep the argument order of the
        // BeautyParams constructor used by the apply button.
        String[] names = {
                "磨皮", "美白", "曝光", "对比度", "饱和度",
                "瘦脸", "大眼", "鼻型", "下巴", "太阳穴",
                "颧骨", "额头", "小头"
        };
        float[] values = {
                current.getSmooth(), current.getWhiten(), current.getExposure(), current.getContrast(),
                current.getSaturation(), current.getThinFace(), current.getBigEye(), current.getNoseShrink(),
                current.getChinShorten(), current.getTempleNarrow(), current.getCheekboneNarrow(),
                current.getForeheadShorten(), current.getSmallHead()
        };
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView notice = new TextView(activity);
        notice.setText("全部在手机本地处理。证件用途建议仅调整磨皮、美白，避免改变五官比例。");
        notice.setTextColor(0xFF616975);
        notice.setTextSize(14);
        root.addView(notice);
        for (int i = 0; i < names.length; i++) {
            // 曝光与五官类滑杆允许负值，对比度与饱和度最高到 2
            float min = i == 2 || (i >= 5 && i <= 11) ? -1f : 0f;
            float max = i == 3 || i == 4 ? 2f : 1f;
            TextView label = new TextView(activity);
            label.setTextColor(0xFF222831);
            label.setTextSize(16);
            label.setPadding(0, pad / 2, 0, 0);
            root.addView(label);
            SeekBar bar = new SeekBar(activity);
            bar.setMax(100);
            // Maps the value onto 0..100 within its range, so contrast 1.0 over 0..2 gives 50 and
            // thin-face 0 over -1..1 also gives 50.
            bar.setProgress(Math.round(((values[i]-min)/(max-min))*100));
            bar.setContentDescription(names[i]);
            root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(48*activity.getResources().getDisplayMetrics().density)));
            // The label shows the value times 100, not the slider position, so contrast 1.5 reads
            // 150.
            label.setText(names[i] + "  " + Math.round(values[i]*100));
            int index = i;
            // This inverts the mapping, so progress 75 over -1..1 gives -1 + 2 × 0.75 = 0.5. The
            // new value is stored on every change, not only on release.
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){values[index]=min+(max-min)*progress/100f;label.setText(names[index]+"  "+Math.round(values[index]*100));}public void onStartTrackingTouch(SeekBar seekBar){}public void onStopTrackingTouch(SeekBar seekBar){}});
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        TextView title = new TextView(activity);
        title.setText("本地美颜");
        title.setTextColor(0xFF222831);
        title.setTextSize(20);
        title.setPadding(pad,pad,pad,0);
        title.setBackgroundColor(Color.WHITE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setNeutralButton("关闭美颜",(dialogInterface,which)->applied.apply(BeautyParams.OFF))
                .setPositiveButton("应用",(dialogInterface,which)->applied.apply(new BeautyParams(values[0],values[1],values[2],values[3],values[4],values[5],values[6],values[7],values[8],values[9],values[10],values[11],values[12],gender))).create();
        // Styling waits until the dialog is shown, because the window, title view and buttons are
        // only ready then.
        dialog.setOnShowListener(shown->{
            if(dialog.getWindow()!=null){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                // The dialog spans the full width and takes 80% of the screen height.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,(int)(activity.getResources().getDisplayMetrics().heightPixels*0.80f));
            }
            // The title view is found by resource name, and the null check covers builds or custom
            // titles that have no view with that id.
            TextView dialogTitle=dialog.findViewById(activity.getResources().getIdentifier("alertTitle","id",activity.getPackageName()));
            if(dialogTitle!=null)dialogTitle.setTextColor(0xFF222831);
            for(int id:new int[]{DialogInterface.BUTTON_POSITIVE,DialogInterface.BUTTON_NEGATIVE,DialogInterface.BUTTON_NEUTRAL}){dialog.getButton(id).setTextColor(0xFF245C72);dialog.getButton(id).setMinHeight((int)(48*activity.getResources().getDisplayMetrics().density));}
        });
        dialog.show();
        return dialog;
    }
}
