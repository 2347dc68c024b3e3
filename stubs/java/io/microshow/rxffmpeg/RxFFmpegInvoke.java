// Stand-in for RxFFmpeg (not served): runs Debian's ffmpeg on an io thread; progress is its
// "time=" against the input's "Duration:". Disposing the subscription stops ffmpeg.
package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> run(command, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (args.isEmpty() || !args.get(0).equals("ffmpeg")) {
            args.add(0, "ffmpeg");
        }
        // RxFFmpeg runs its bundled ffmpeg in-process. This stub starts an ffmpeg program from the
        // system path as a child process, so start throws IOException and the Flowable errors
        // where none is installed.
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        emitter.setCancellable(process::destroy);
        process.getOutputStream().close();
        long durationUs = 0;
        StringBuilder log = new StringBuilder();
        StringBuilder line = new StringBuilder();
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher duration = DURATION.matcher(line);
                if (durationUs == 0 && duration.find()) {
                    durationUs = toUs(duration);
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    long timeUs = toUs(time);
                    int percent = durationUs > 0 ? (int) Math.min(100, timeUs * 100 / durationUs) : 0;
                    emitter.onNext(new RxFFmpegProgress(percent, timeUs));
                }
                log.append(line).append('\n');
                line.setLength(0);
            }
        }
        int exit = process.waitFor();
        if (exit == 0) {
            emitter.onComplete();
        } else {
            String text = log.toString().trim();
            emitter.tryOnError(new RuntimeException("ffmpeg exited with " + exit + ": "
                    + text.substring(text.lastIndexOf('\n') + 1)));
        }
    }

    private static long toUs(Matcher m) {
        double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1_000_000);
    }
}
