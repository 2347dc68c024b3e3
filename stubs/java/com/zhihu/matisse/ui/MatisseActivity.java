// Stand-in for Matisse's picker screen (not served): lists the matching files on external storage;
// the button answers RESULT_OK with the picked paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "max_selectable";
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_ORIENTATION = "orientation";
    static final int THUMBNAIL_SIZE = 96;

    public static ImageEngine engine;

    final List<File> files = new ArrayList<>();
    final ArrayList<String> selected = new ArrayList<>();
    private int maxSelectable;
    private Button apply;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, -1));
        maxSelectable = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        List<MimeType> types = new ArrayList<>();
        for (String name : getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES)) {
            types.add(MimeType.valueOf(name));
        }
        // Matisse reads its media from MediaStore. This stub walks external storage instead and
        // matches on file endings, so the list follows file names rather than stored MIME types.
        collect(Environment.getExternalStorageDirectory(), types);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setAdapter(adapter = new FileAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        apply = new Button(this);
        apply.setOnClickListener(v -> {
            // Only the path list goes into the result. Matisse also returns the picked Uris, which
            // this stub leaves out.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, selected));
            finish();
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateApply();
    }

    /** Past the maximum a pick is refused. */
    public void toggle(int position) {
        String path = files.get(position).getAbsolutePath();
        // A pick past the maximum is dropped silently here, whereas Matisse shows the user a
        // notice that the limit is reached.
        if (!selected.remove(path) && selected.size() < maxSelectable) {
            selected.add(path);
        }
        updateApply();
    }

    private void updateApply() {
        apply.setText("OK (" + selected.size() + "/" + maxSelectable + ")");
        apply.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void collect(File dir, List<MimeType> types) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, types);
            } else {
                for (MimeType type : types) {
                    if (type.matches(child.getName())) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    private class FileAdapter extends ArrayAdapter<File> {
        FileAdapter() {
            super(MatisseActivity.this, 0, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                row.addView(new ImageView(MatisseActivity.this), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                row.addView(new CheckedTextView(MatisseActivity.this));
            }
            File file = files.get(position);
            if (engine != null) {
                engine.loadThumbnail(MatisseActivity.this, THUMBNAIL_SIZE, (ImageView) row.getChildAt(0), Uri.fromFile(file));
            }
            CheckedTextView name = (CheckedTextView) row.getChildAt(1);
            name.setText(file.getName());
            name.setChecked(selected.contains(file.getAbsolutePath()));
            return row;
        }
    }
}
