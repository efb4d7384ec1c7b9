/*
 * Turns a view tree into what a person would see. save draws the root onto a white bitmap and
 * writes it as a PNG. texts walks the visible tree depth-first and gathers every non-empty
 * TextView text. show does both and prints the file's path with the texts.
 */
package com.beltadex.magicen.adr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person would see: a PNG of a window under target/screens (native graphics) and the texts
 * shown in it.
 */
public final class Screens {
    private Screens() {
    }

    public static File save(View root, String name) throws IOException {
        // A view that has not been laid out has a width or height of 0, and Bitmap.createBitmap
        // rejects sizes of zero, so such a root is drawn on a 720 by 1280 bitmap instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first, so any part the views leave transparent comes out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, and that result is ignored; a
        // real failure shows up as FileOutputStream's exception, and an existing file of the same
        // name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The order is depth-first, with a parent before its children in child-index order; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves the window and prints its texts, as the start command shows a screen. */
    public static List<String> show(View root, String name) throws IOException {
        File file = save(root, name);
        List<String> texts = texts(root);
        System.out.println("screen " + name + ": " + file.getPath() + "\n  " + texts);
        return texts;
    }
}
