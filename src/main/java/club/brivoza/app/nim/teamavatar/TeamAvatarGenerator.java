/*
 * Builds one group avatar by tiling up to nine member pictures onto a single bitmap, saves it as a
 * JPEG on external storage and uploads it as the team icon. Callers set the size, gap and team,
 * give the cache returned by getSource its picture URLs, then call loadImages. That method hashes
 * the URL list into a key, fixes the grid and tile size, and starts one Glide load per URL. Each
 * load result or failure, and each empty URL, stores an entry in the cache. The entry that brings
 * the bitmap count up to the picture count triggers createAvatar, saveBitmap and the upload
 * callback, which then updates the team icon and sends a local broadcast.
 */
package club.brivoza.app.nim.teamavatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.imagecache.BitmapCache;
import club.brivoza.app.photo.ui.AliyunUploader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.Md5Utils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.netease.nim.uikit.app.model.STeamItemVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TeamAvatarGenerator {
    Context context;
    int width;
    int height;
    BitmapCache source;
    /**
     * initialized and avatarKey let loadImages skip all work when it is called again with the same
     * picture URLs; both are set before any load starts.
     */
    boolean initialized;
    String avatarKey;

    /**
     * Side length in pixels of every cell, computed in loadImages; the Glide override and
     * drawAvatar both read it, so loadImages must run before createAvatar.
     */
    int tileSize;                     // 子位图
    int backgroundColor = Color.parseColor("#F2F2F5");

    /**
     * Pixels between cells and along the border; tile sizing subtracts it (columns + 1) times from
     * the width.
     */
    private int gap = 0;

    /**
     * Filled by computeGrid inside loadImages; drawAvatar reads columns to turn a position into a
     * row and column.
     */
    private int rows;
    private int columns;

    private STeamItemVO team;

    public TeamAvatarGenerator(Context context){
        this.context = context;
        this.initSource();
    }

    public void setTeam(STeamItemVO team){
        this.team = team;
    }

    private void initSource() {
        source = new BitmapCache();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public BitmapCache getSource() {
        return source;
    }

    /**
     * The value becomes the cache's current index, which drawCell decodes as a drawable resource
     * id for any cell without a bitmap; values of zero or below give no fallback.
     */
    public void setCount(int count) {
        this.source.setCurrentIndex(count);
    }

    /**
     *  子图片间距
     * @param gap
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    // ret[0]:rows, ret[1]:columns
    protected int[] computeGrid(int count) {
        int[] ret = new int[2];
        if (count < 3) {
            ret[0] = 1;
            ret[1] = count;
        } else if (count <= 4) {
            ret[0] = 2;
            ret[1] = 2;
        } else {
            int n = count / 3;
            int x = count % 3 == 0 ? 0 : 1;
            ret[0] = n + x;
            ret[1] = 3;
        }
        return ret;
    }

    /**
     * 生成合成头像
     *
     * @return
     */
    public Bitmap createAvatar() {
        // Width and height come from setSize and must be positive, or createBitmap throws.
        Bitmap avatarBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatarBitmap);
        drawAvatar(canvas);

        canvas.save();
        canvas.restore();

        return avatarBitmap;
    }

    /**
     * 画头像
     *
     * @param canvas
     */
    public void drawAvatar(Canvas canvas) {
        // 画布背景
        canvas.drawColor(backgroundColor);

        // 统计现有图片总数
        int count = source.getPictureCount();

        // 计算一些后面要用的坐标
        int line1 = (height + gap) / 2;
        // line1 and line2 are the top of the lower half and the bottom of the upper half, one gap
        // apart, and line3 and line4 do the same across the width; with height 100 and gap 4,
        // line1 is 52 and line2 is 48.
        int line2 = (height - gap) / 2;
        int line3 = (width + gap) / 2;
        int line4 = (width - gap) / 2;
        // Offset that centres one tile along the height; the 3- and 7-picture layouts also use it
        // as the x offset of their single centred cell.
        int center = (height - tileSize) / 2;

        int y;
        int x1;
        int y1;
        int x2;
        int y2;

        // Grid rectangles are computed for every position first; the count branches below either
        // use them or replace them where a row must be centred.
        for (int position = 0; position < count; position++) {
            // 计算子图位置和大小
            y = position / columns;
            int x = position % columns;
            // One column only happens for a single picture, whose tile is half the width, so
            // shifting by half a tile centres it: width 100, gap 4 gives tileSize 46 and x1 = 23 +
            // 4 = 27, spanning 27 to 73.
            if (columns == 1) {
                x1 = (int) (tileSize * (x + 0.5) + (x + 1) * gap);
                y1 = (int) (tileSize * (y + 0.5) + (1 + y) * gap);
            } else {
                x1 = (int) (tileSize * x + (x + 1) * gap);
                y1 = (int) (tileSize * y + (1 + y) * gap);
            }
            x2 = x1 + tileSize;
            y2 = y1 + tileSize;


            Bitmap bitmap = source.getBitmap(position);

            // 根据子图片总数和当前位置，选择画哪个位置的子图
            if (count == 1) {
                drawCell(canvas, x1, y1, x2, y2, bitmap);
            } else if (count == 2) {
                // Two pictures share one row, moved down to the vertical centre.
                drawCell(canvas, x1, center, x2, center + tileSize, bitmap);
            } else if (count == 3) {
                // Three pictures use the 2x2 grid: the first two fill the top row and the last is
                // centred below line1; with size 100 and gap 4, tileSize is 44 and that cell spans
                // x 28 to 72, y 52 to 96.
                if (position < count - 1) {
                    drawCell(canvas, x1, y1, x2, y2, bitmap);
                } else {
                    drawCell(canvas, center, line1, center + tileSize, line1 + tileSize, bitmap);
                }
            } else if (count == 4) {
                drawCell(canvas, x1, y1, x2, y2, bitmap);
            } else if (count == 5) {
                // Five pictures use three columns: a row of three ending at line4, then two cells
                // meeting at the centre line, one ending at line4 and one starting at line3; with
                // size 100 and gap 4, tileSize is 28 and the top row spans y 20 to 48.
                if (position < 3) {
                    drawCell(canvas, tileSize * position + gap * (position + 1), line4 - tileSize, tileSize * (position + 1) + gap * (position + 1), line4, bitmap);
                } else if (position == 3) {
                    drawCell(canvas, line4 - tileSize, line1, line4, line1 + tileSize, bitmap);
                } else {
                    drawCell(canvas, line3, line1, line3 + tileSize, line1 + tileSize, bitmap);
                }
            } else if (count == 6) {
                // Six pictures form two rows of three, placed just above and just below the centre
                // gap.
                if (position < 3) {
                    drawCell(canvas, tileSize * position + gap * (position + 1), line2 - tileSize, tileSize * (position + 1) + gap * (position + 1), line2, bitmap);
                } else {
                    drawCell(canvas, tileSize * (position - 3) + gap * (position - 2), line1, tileSize * (position - 2) + gap * (position - 2), line1 + tileSize, bitmap);
                }
            } else if (count == 7) {
                // Seven pictures: a row at the top edge, a row at the vertical centre, and the
                // last cell centred in the third row; with size 100 and gap 4 the rows start at y
                // 4, 36 and 66.
                if (position < 3) {
                    drawCell(canvas, tileSize * position + gap * (position + 1), gap, tileSize * (position + 1) + gap * (position + 1), gap + tileSize, bitmap);
                } else if (position < 6) {
                    drawCell(canvas, tileSize * (position - 3) + gap * (position - 2), center, tileSize * (position - 2) + gap * (position - 2), center + tileSize, bitmap);
                } else {
                    drawCell(canvas, center, line1 + tileSize / 2, center + tileSize, tileSize / 2 + line1 + tileSize, bitmap);
                }
            } else if (count == 8) {
                if (position < 3) {
                    drawCell(canvas, tileSize * position + gap * (position + 1), gap, tileSize * (position + 1) + gap * (position + 1), gap + tileSize, bitmap);
                } else if (position < 6) {
                    drawCell(canvas, tileSize * (position - 3) + gap * (position - 2), center, tileSize * (position - 2) + gap * (position - 2), center + tileSize, bitmap);
                } else if (position == 6) {
                    // The last two of eight split around the vertical centre line, like the lower
                    // row of five.
                    drawCell(canvas, line4 - tileSize, line1 + tileSize / 2, line4, tileSize / 2 + line1 + tileSize, bitmap);
                } else if (position == 7) {
                    drawCell(canvas, line3, line1 + tileSize / 2, line3 + tileSize, tileSize / 2 + line1 + tileSize, bitmap);
                }
            } else if (count == 9) {
                // Nine pictures fill the 3x3 grid exactly.
                drawCell(canvas, x1, y1, x2, y2, bitmap);
            }
        }
    }

    /**
     * Stretches the bitmap into the given rectangle; a null bitmap falls back to the resource held
     * as the cache's current index, and without one the cell stays background.
     */
    public void drawCell(Canvas canvas, int x1, int y1, int x2, int y2, Bitmap fetched) {
        Bitmap bitmap = fetched;
        if (bitmap == null) {
            if (source.getCurrentIndex() > 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), source.getCurrentIndex());
            }
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(x1, y1, x2, y2), null);
        }
    }

    /**
     * Receives the saved avatar file, uploads it as a team avatar, and on success sets the
     * returned URL as the team icon; data that is not a File is ignored.
     */
    AvatarReadyCallback uploadCallback = new AvatarReadyCallback() {
        @Override
        public void onAvatarReady(Object data, String avatarMD5, boolean isDefer) {
            if (data == null || !(data instanceof File)) {
                return;
            }

            File imgFile = (File) data;

            AliyunUploader.Companion.uploadImage(context, EnumUploadAliyunType.IM_TEAM_AVATAR, false, imgFile, new ApiCallback<AliyunFileUrlResult>() {
                @Override
                public void onSuccess(AliyunFileUrlResult result) {
                    super.onSuccess(result);
                    // Without a URL or a team there is nothing to update, so the chain stops here.
                    if (result == null || TextUtils.isEmpty(result.finalUrl) || team == null) {
                        return;
                    }

                    NimComponents.getNimController().updateTeamIcon(team.teamId, team.iconsId, result.finalUrl, new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult result) {
                            super.onSuccess(result);

                            // Local listeners learn which team changed, with the same string used
                            // as action and extra key.
                            Intent intent = new Intent("BC_UPDATE_TEAM");
                            intent.putExtra("BC_UPDATE_TEAM", team.teamId);
                            LocalBroadcasts.sendIntent(intent);
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                        }
                    });

                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                }
            });
        }
    };

    public void loadImages() {
        String key = buildKey();

        if (!initialized || !TextUtils.equals(avatarKey, key)) {
            avatarKey = key;
            initialized = true;

            // Grid and tile size are fixed before any load starts, because the Glide override and
            // every later drawAvatar depend on them.
            int[] values = computeGrid(source.getPictureCount());
            rows = values[0];
            columns = values[1];
            // Width left after the column gaps is split by the column count, or by two for a
            // single picture so it fills half the width; width 100, gap 4 and three columns give
            // (100 - 16) / 3 = 28.
            tileSize = (width - ((columns + 1) * gap)) / (columns == 1 ? 2 : columns);

            List<String> urls = source.getPictureUrls();
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                final int index = i;

                // Empty URLs are stored as null at once and, like the load callbacks, run the
                // completion check.
                if (TextUtils.isEmpty(url)) {
                    source.putBitmap(null, index);
                    // Whichever entry makes the stored bitmap count equal the picture count builds
                    // the avatar, so the last entry to arrive, in any order, triggers saving and
                    // upload.
                    if (source.getPictureCount() == source.getBitmapCount()) {
                        Bitmap avatarBitmap = createAvatar();
                        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // The file is named by the key hash under team_head, so the same URL list
                        // maps to the same file.
                        File file = new File(sdPath + File.separator + "team_head" + File.separator + avatarKey);
                        if (saveBitmap(file, avatarBitmap).exists()) {
                            uploadCallback.onAvatarReady(file, avatarKey, true);
                        }
                    }
                } else {
                    // Each image is requested already scaled to one tile, matching the cell it
                    // will fill.
                    final RequestOptions options = GlideImageLoader.INSTANCE.getOption(true).override(tileSize, tileSize);
                    Glide.with(context).asBitmap().load(url).apply(options).into(new Target() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            onBitmapReady((Bitmap) resource, transition);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failed load counts as done with no bitmap, so drawCell later uses
                            // the fallback resource for that cell.
                            source.putBitmap(null, index);
                            if (source.getPictureCount() == source.getBitmapCount()) {
                                Bitmap avatarBitmap = createAvatar();
                                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                File file = new File(sdPath + File.separator + "team_head" + File.separator + avatarKey);
                                if (saveBitmap(file, avatarBitmap).exists()) {
                                    uploadCallback.onAvatarReady(file, avatarKey, true);
                                }
                            }
                        }

                        // Stores the bitmap at its own index, so results arriving out of order
                        // still land in the right cell.
                        public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            source.putBitmap(resource, index);
                            if (source.getPictureCount() == source.getBitmapCount()) {
                                Bitmap avatarBitmap = createAvatar();
                                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                File file = new File(sdPath + File.separator + "team_head" + File.separator + avatarKey);
                                if (saveBitmap(file, avatarBitmap).exists()) {
                                    uploadCallback.onAvatarReady(file, avatarKey, true);
                                }
                            }
                        }


                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {

                        }

                        @Override
                        public void removeCallback(SizeReadyCallback cb) {

                        }

                        @Override
                        public void setRequest(Request request) {

                        }

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onDestroy() {

                        }
                    });
                }
            }
        }
    }


    /**
     * Creates the parent directories, writes a quality-100 JPEG, and returns the file; when
     * writing fails, the file is deleted, so callers check exists().
     */
    public static File saveBitmap(File file, Bitmap bitmap) {
        // Parent directories are created when the file is absent or is a directory.
        if (!file.exists() || file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            file.deleteOnExit();
            // createNewFile leaves an existing file in place; the stream then truncates and
            // rewrites it.
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            file.delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.deleteOnExit();
            }
        }

        return file;
    }

    /**
     * Joins each index with its URL, as "0" + url0 + "1" + url1, and hashes the result with MD5,
     * so changing any URL or their order gives a new key; getPictureUrls must hold at least
     * getPictureCount entries.
     */
    public String buildKey() {
        StringBuffer keyBuffer = new StringBuffer();
        int size = source.getPictureCount();
        for (int i = 0; i < size; i++) {
            keyBuffer.append(i + source.getPictureUrls().get(i));
        }

        return Md5Utils.md5(keyBuffer.toString());
    }

    /**
     * Takes the saved avatar file, the key it was saved under and a flag; loadImages always passes
     * true.
     */
    interface AvatarReadyCallback {
        void onAvatarReady(Object data, String avatarMD5, boolean isDefer);
    }

}
