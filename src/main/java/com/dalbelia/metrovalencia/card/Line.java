/*
 * Wraps a line name and its number string, and the number picks both the line's colour resource
 * and its icon drawable. buildLineIcons combines the icons of several lines into one horizontal
 * strip drawn as a single LayerDrawable, with each icon placed after the previous one.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;

import com.dalbelia.metrovalencia.R;

/**
 * Represents a Metrovalencia line.
 */
public final class Line {
    private String name;
    /**
     * Matched as text against "1" to "9"; any other value gets no colour or icon id.
     */
    private String lineNumber;

    public Line(String name, String num) {
        this.name = name;
        this.lineNumber = num;
    }

    /**
     * Returns the color of the Metrovalencia line based on the lineNumber.
     * This color is stored in the colors.xml file.
     */
    public int getColorRes() {
        // Stays 0 when lineNumber is not one of "1" to "9", so callers get 0 rather than a colour
        // id.
        int ret =  0;
        switch (this.lineNumber) {
            case "1": ret = R.color.line1_color; break;
            case "2": ret = R.color.line2_color; break;
            case "3": ret = R.color.line3_color; break;
            case "4": ret = R.color.line4_color; break;
            case "5": ret = R.color.line5_color; break;
            case "6": ret = R.color.line6_color; break;
            case "7": ret = R.color.line7_color; break;
            case "8": ret = R.color.line8_color; break;
            case "9": ret = R.color.line9_color; break;
            default: new StringBuilder("[getColorRes] Unknown line name: ").append(this.lineNumber); break;
        }
        return ret;
    }

    /**
     * Builds one bitmap layer per line, in array order, so the first line's icon is drawn
     * leftmost.
     */
    public static LayerDrawable buildLineIcons(Context context, Line[] lines) {
        BitmapDrawable[] layers = new BitmapDrawable[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            Line cosa = lines[i];
            Resources res = context.getResources();
            int ret = 0;
            switch (cosa.lineNumber) {
                case "1": ret = R.drawable.ic_line1; break;
                case "2": ret = R.drawable.ic_line2; break;
                case "3": ret = R.drawable.ic_line3; break;
                case "4": ret = R.drawable.ic_line4; break;
                case "5": ret = R.drawable.ic_line5; break;
                case "6": ret = R.drawable.ic_line6; break;
                case "7": ret = R.drawable.ic_line7; break;
                case "8": ret = R.drawable.ic_line8; break;
                case "9": ret = R.drawable.ic_line9; break;
                default: new StringBuilder("[getImageRes] Unknown line name: ").append(cosa.lineNumber); break;
            }
            layers[i] = (BitmapDrawable) ResourcesCompat.getDrawable(res, ret, null);
            // START gravity keeps each bitmap at its own size against the left edge of its bounds
            // instead of stretching it to fill them.
            layers[i].setGravity(Gravity.START);
        }

        LayerDrawable layeredImage = new LayerDrawable(layers);
        // Each icon is shifted to the right so the icons stand side by side
        for (int i = 1; i < lines.length; ++i) {
            int icon_width = layers[i].getIntrinsicWidth();
            // Layer i is pushed right by i icon widths plus an eighth of that, in integer maths:
            // for 40-pixel icons, layer 1 starts at 45 and layer 2 at 90, so each icon is followed
            // by a 5-pixel gap; layer 0 keeps no inset.
            layeredImage.setLayerInset(i, icon_width * i + (icon_width * i / 8), 0, 0, 0);
        }
        return layeredImage;
    }

}
