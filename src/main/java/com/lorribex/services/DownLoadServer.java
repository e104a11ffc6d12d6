/*
 * Downloads the zip packages of a book's items in the background and reports progress.
 * addDownLoadTask puts each item into a shared bounded queue and sets per-book counters in
 * down_item and down_sum. The worker started by onCreate takes items one at a time, downloads and
 * unzips each into a folder named by the MD5 of its URL, records progress in the download-list
 * database and posts a message to the optional Handler. The static db is set only in onCreate, so
 * tasks added before the service exists are dropped.
 */
package com.lorribex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DireInInfo;
import com.teltetra.util.HttpConnent;
import com.teltetra.util.MD5Encoder;
import com.teltetra.util.ThreadPoolUtil;
import com.teltetra.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.zip.ZipException;

/**
 * 文件下载service
 */
public class DownLoadServer extends Service {

    private static DownListDBOpera db;
    public static boolean isRuning = true;
    private static Handler handler = null;
    /**
     * Capacity 1000: put blocks the caller while the queue is full, so a large book can stall
     * addDownLoadTask until the worker frees slots.
     */
    private static BlockingQueue<DireInInfo> downs = new ArrayBlockingQueue<DireInInfo>(1000);
    /**
     * 书籍已下载项
     */
    public static Map<String, Integer> down_item = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Total item count per book; with down_item it gives progress, e.g. 3 done of 12 gives 25
     * percent.
     */
    public static Map<String, Integer> down_sum = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Message codes in what; arg1 carries the percent and obj the book id.
     */
    public static final int DOWN_LOAD_SUCCESS = 512;
    public static final int ERROR_UNZIP = 513;
    public static final int ERROR_FILE_IO = 514;
    public static final int SDCARD_NO_SPEC = 515;

    @Override
    public void onCreate() {
        db = new DownListDBOpera(DownLoadServer.this);
        isRuning = true;
        ThreadPoolUtil.executor(new downThread());
        super.onCreate();
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ignores a book the database already marks as downloaded or one already in progress;
     * otherwise its counters start at 0 and the list size.
     */
    public static void addDownLoadTask(String bookId, List<DireInInfo> bookDireInfos) {
        boolean result = false;
        if (db != null) {
            result = db.downListIsDownLoaded(bookId);
            if (result || down_item.containsKey(bookId)) {
                return;
            }
            down_item.put(bookId, 0);
            down_sum.put(bookId, bookDireInfos.size());
            for (DireInInfo item : bookDireInfos) {
                try {
                    downs.put(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private class downThread implements Runnable {
        @Override
        public void run() {
            while (isRuning) {
                try {
                    // Blocks until an item is queued; an interrupt here ends the worker.
                    DireInInfo item = downs.take();
                    String url = item.getDownloadURL();//下载地址
                    String md5 = MD5Encoder.EncoderByMd5(url);
                    // The folder depends only on the URL, so the same URL always reuses the same
                    // folder and index.html.
                    String filepath = MyApp.CACHE_BOOK.getPath() + File.separator + md5 + File.separator;
                    File fileCache = new File(filepath);
                    if (!fileCache.exists()) {
                        fileCache.mkdirs();
                    }
                    String htmlpath = filepath + "index.html";//html文件保存路径
                    String zippath = filepath + md5 + ".zip";
                    File htmlfile = new File(htmlpath);
                    item.setCacheDownUrl(htmlpath);
                    item.setDown_page("0");
                    item.setDown_sum(down_sum.get(item.getBookId()) + "");
                    item.setDownStatus("1");
                    // Records the item as in progress (status "1", page "0") before any network
                    // work; it is inserted again once its progress is known.
                    db.downListInsert(item);
                    // An existing index.html counts the item as done without downloading it again.
                    if (htmlfile.exists()) {
                        float percent = getPercent(item);
                        // Truncates to a whole percent, e.g. 2 of 3 gives 66, so 100 is reached
                        // only when every item of the book has been counted.
                        percent = (int) (percent * 100);
                        if (percent == 100) {
                            // Status "2" marks the whole book as complete.
                            db.downListUpdateDownStatus("2", item.getBookId());
                        }
                        db.downListInsert(item);
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = (int) percent;
                            msg.obj = item.getBookId();
                            msg.what = DOWN_LOAD_SUCCESS;
                            handler.sendMessageDelayed(msg, 2000);
                        }
                        continue;
                    }
                    File file_zip = new File(zippath);
                    // 1 means success and -1 failure; any other result leaves the counters
                    // unchanged and sends no message.
                    int result = HttpConnent.download(url, file_zip);
                    float percent = 0;
                    if (result == 1) {
                        try {
                            // Unzip errors are only logged; the item is still counted toward
                            // progress.
                            ZipUtil.upZipFile(file_zip, fileCache.getPath());
                        } catch (ZipException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        percent = getPercent(item);
                        percent = (int) (percent * 100);
                        if (percent == 100) {
                            db.downListUpdateDownStatus("2", item.getBookId());
                        }
                        db.downListInsert(item);
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = (int) percent;
                            msg.obj = item.getBookId();
                            msg.what = DOWN_LOAD_SUCCESS;
                            handler.sendMessageDelayed(msg, 2000);
                        }
                    } else if (result == -1) {
                        // 下载失败：移除该书队列中后续的连续任务和下载记录
                        String bookId = item.getBookId();
                        down_item.remove(bookId);
                        down_sum.remove(bookId);
                        // Drops only the items of this book that sit at the head of the queue,
                        // stopping at the first item of another book.
                        DireInInfo tmp = downs.peek();
                        while (tmp != null && tmp.getBookId().equals(bookId)) {
                            downs.poll();
                            tmp = downs.peek();
                        }
                        db.downListDeleteItem(bookId);
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = (int) percent;
                            msg.obj = item.getBookId();
                            // Failure is reported with SDCARD_NO_SPEC and a percent of 0.
                            msg.what = SDCARD_NO_SPEC;
                            handler.sendMessageDelayed(msg, 2000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Clears the loop flag and stops the service, so nothing more is taken from
                    // the queue.
                    isRuning = false;
                    stopSelf();
                }
            }
        }

        /**
         * Counts one more finished item for the book, copies the new page and total onto the item
         * and returns the fraction, e.g. the 4th of 8 returns 0.5.
         */
        private float getPercent(DireInInfo item) {
            String bookId = item.getBookId();
            int now_down = down_item.get(bookId);
            int sum = down_sum.get(bookId);
            ++now_down;
            down_item.put(bookId, now_down);
            item.setDown_page(now_down + "");
            item.setDown_sum(sum + "");
            return (float) now_down / sum;
        }
    }

}
