/*
 * Previews one file whose path arrives in the "file" intent extra, showing a metadata block first
 * and then either a scaled-down image or the file's text. Names without a dot stop after the
 * metadata. Image extensions are decoded at a sample size fitted to the view, and other files up
 * to 150 KB are read line by line, with a format button added for .json files. Tapping the text
 * toggles the metadata block.
 */
package com.bytedance.geckox.debugtool.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.utils.CloseableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GeckoFilePreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geckox_file_preview);
        setTitle("Resource Preview");
        final ImageView image = findViewById(R.id.image);
        final TextView text = findViewById(R.id.text);
        final TextView info = findViewById(R.id.info);
        final String path = getIntent().getStringExtra("file");
        setFileInfo(path, info);

        // Only the file name is checked, so a dot in a directory name does not count as an
        // extension.
        if (!new File(path).getName().contains(".")) {
            Toast.makeText(GeckoFilePreviewActivity.this, "unknow file type", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isImage(path)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final int height = options.outHeight;
            final int width = options.outWidth;

            // Posted so the ImageView has been laid out and reports its real size before the
            // sample size is computed.
            image.post(new Runnable() {
                @Override
                public void run() {
                    int scaleW = width / image.getWidth();
                    int scaleH = height / image.getHeight();
                    // Integer ratios, taking the smaller so the image is not shrunk below the view
                    // on either side: a 4000x3000 image in a 1000x800 view gives 4 and 3, so
                    // inSampleSize is 3; a smaller image gives 0, which is raised to 1 for full
                    // size.
                    int inSampleSize = Math.min(scaleW, scaleH);
                    if (inSampleSize < 1) {
                        inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    image.setImageBitmap(bitmap);
                    info.append("width&height：");
                    info.append(width + "x" + height);
                    info.append("\n");
                }
            });
        } else {
            // Files over 150 KB (153600 bytes) show only the metadata and get no format button.
            if (new File(path).length() > 150 * 1024) {
                return;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(path));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                    text.append("\n");
                }

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getVisibility() == View.VISIBLE) {
                            info.setVisibility(View.GONE);
                        } else {
                            info.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(GeckoFilePreviewActivity.this, "read file failed", Toast.LENGTH_SHORT).show();
            } finally {
                CloseableUtils.close(reader);
            }

            if (path.toLowerCase().endsWith(".json")) {
                Button button = findViewById(R.id.format);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Formats what is currently displayed, not the file on disk; lines
                            // were joined with newlines, which JSON parsing treats as whitespace.
                            JSONObject jsonObject = new JSONObject(text.getText().toString());
                            String json = jsonObject.toString(4);
                            text.setText(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(GeckoFilePreviewActivity.this, "format error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Size is shown both human-readable and in exact bytes; for a missing file, File reports
     * length 0 and time 0, so the epoch date appears.
     */
    private void setFileInfo(String path, TextView info) {
        File file = new File(path);
        info.append("file info：\n");
        info.append("path：");
        info.append(path);
        info.append("\n");
        info.append("size：");
        info.append(Formatter.formatFileSize(this, file.length()));
        info.append("  ");
        info.append(file.length() + "B");
        info.append("\n");
        info.append("last modified：");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
        info.append(time);
        info.append("\n");
    }

    /**
     * Case-insensitive extension match against five image types; anything else goes to the text
     * branch.
     */
    private boolean isImage(String path) {
        path = path.toLowerCase();
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".webp") || path.endsWith(".gif");
    }
}
