// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegInvoke): instead of the bundled FFmpeg
// library it runs the command with the system's ffmpeg program (the command's element 0, "ffmpeg"),
// on a worker thread. Progress is read from ffmpeg's "Duration:" and "time=" output. The library's
// RxJava Flowable is modelled by the small RxFFmpegInvoke.Flow.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each subscribed command as a child process on its own thread, reading its merged stdout and
 * stderr line by line; the first "Duration:" match fixes the total, and each "time=" line posts a
 * percent clamped to 0..100 (30 s of 120 s gives 25, a negative time counts as 0). A zero exit
 * posts onFinish, any other exit posts onError with the code and the last eight non-blank lines, a
 * start or read failure posts onError, and an interrupted wait posts onCancel.
 */
public class RxFFmpegInvoke {
    private static final Pattern DURATION = Pattern.compile("Duration:\\s*(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final int KEPT_LINES = 8;
    private static volatile RxFFmpegInvoke instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    public Flow runCommandRxJava(String[] command) {
        return new Flow(command);
    }

    /** A command not started yet; subscribe() starts it. */
    public class Flow {
        private final String[] command;

        Flow(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(command, subscriber);
                }
            }, "rxffmpeg");
            worker.start();
        }
    }

    private void execute(String[] command, final RxFFmpegSubscriber subscriber) {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (!args.isEmpty() && "ffmpeg".equals(args.get(0))) {
            args.add(1, "-nostdin");
        }
        LinkedList<String> lastLines = new LinkedList<>();
        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            builder.redirectErrorStream(true);
            Process process = builder.start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            long durationMicros = -1;
            String line;
            // ffmpeg ends its progress lines with '\r', which readLine() also treats as a line end
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                lastLines.add(line);
                if (lastLines.size() > KEPT_LINES) {
                    lastLines.removeFirst();
                }
                Matcher d = DURATION.matcher(line);
                if (durationMicros < 0 && d.find()) {
                    durationMicros = micros(d.group(1), d.group(2), d.group(3));
                }
                Matcher t = TIME.matcher(line);
                if (t.find()) {
                    long time = t.group(1).length() > 0 ? 0 : micros(t.group(2), t.group(3), t.group(4));
                    final long timeMicros = time;
                    final int percent = durationMicros > 0
                            ? (int) Math.max(0, Math.min(100, time * 100 / durationMicros)) : 0;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onProgress(percent, timeMicros);
                        }
                    });
                }
            }
            reader.close();
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onFinish();
                    }
                });
            } else {
                StringBuilder sb = new StringBuilder("ffmpeg exit code " + exitCode);
                for (String l : lastLines) {
                    sb.append('\n').append(l);
                }
                postError(subscriber, sb.toString());
            }
        } catch (IOException e) {
            postError(subscriber, "cannot run ffmpeg: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onCancel();
                }
            });
        }
    }

    private void postError(final RxFFmpegSubscriber subscriber, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscriber.onError(message);
            }
        });
    }

    private static long micros(String h, String m, String s) {
        double seconds = Integer.parseInt(h) * 3600.0 + Integer.parseInt(m) * 60.0 + Double.parseDouble(s);
        return (long) (seconds * 1_000_000L);
    }
}
