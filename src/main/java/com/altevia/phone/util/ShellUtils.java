/*
 * Runs batches of shell commands in an sh or su child process and collects the stdout and stderr
 * text with the exit code. exec writes every command and a final exit to the shell's stdin. It
 * then submits a WatchThread, which reads stdout and, through a nested task, stderr, and a
 * WaitThread, which blocks on the exit; both run on one static cached pool shared by all
 * instances. The calling thread polls in 100 ms steps until the watcher is complete or the timeout
 * passes, stops reading, waits for the exit code and builds a CommandResult. The execJniCmd
 * overloads return only the stdout text, and isRoot relies on them to look for uid 0.
 */
package com.altevia.phone.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Instances hold no state of their own; the only shared state is the static executor.
 */
public class ShellUtils {
    private static final String TAG = "AlteVia";
    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";
    /**
     * Seconds used when a caller gives no timeout or a negative one; the polling loop counts it in
     * 100 ms ticks, so 30 gives 300 ticks.
     */
    private static final int DEFAULT_WAIT_TIME = 30;
    /**
     * Shared by all instances and never shut down in this class, so later exec calls reuse its
     * idle threads.
     */
    private static ExecutorService executorService = null;

    public static ShellUtils newInstance() {
        return new ShellUtils();
    }

    private ShellUtils() {
        // Only the first instance creates the pool; later instances find it set and reuse it.
        if (ShellUtils.executorService == null) {
            ShellUtils.executorService = Executors.newCachedThreadPool();
        }
    }
    public String execJniCmd(String cmd, int timeOut) {
        return this.execJniCmd(new String[] {cmd}, false, timeOut, true);
    }

    public String execJniCmd(final String cmd, final boolean isRoot) {
        return this.execJniCmd(new String[] {cmd}, isRoot, DEFAULT_WAIT_TIME, true);
    }

    public String execJniCmd(final String cmd) {
        return this.execJniCmd(new String[] {cmd}, false, DEFAULT_WAIT_TIME, true);
    }

    public String execJniCmd(final String[] cmds) {
        return this.execJniCmd(cmds, false, DEFAULT_WAIT_TIME, true);
    }

    public String execJniCmd(final String[] cmds, final boolean isRoot) {
        return this.execJniCmd(cmds, isRoot, DEFAULT_WAIT_TIME, true);
    }

    public String execJniCmd(final String[] cmds, final boolean isRoot, final int timeOut) {
        return this.execJniCmd(cmds, isRoot, timeOut, true);
    }

    /**
     * 执行Shell命令
     *
     * @param cmds       待执行命令
     * @param isRoot          是否以root 权限执行
     * @param timeOut 命令执行的超时时间
     * @return 命令执行的结果
     */
    public String execJniCmd(final String[] cmds, final boolean isRoot, final int timeOut,
                             final boolean isNeedReturnMsg) {
        for (final String cmd : cmds) {
            MLog.d("Exec cmd:" + cmd);
            MLog.d("----------------------->> Exec jni cmd:" + cmd);
        }
        // Only successMsg is returned. It is null when the batch is empty or an exception hits
        // before stdout is collected. Otherwise it holds the collected stdout even on a non-zero
        // exit, and the exit code and stderr are dropped.
        final String ret = this.exec(cmds, isRoot, isNeedReturnMsg, timeOut).successMsg;
        MLog.d("----------------------->> Exec jni cmd end:");
        return ret;
    }
    /**
     * 检查系统是否具拥有root权限
     *
     * @return 是否存在 ROOT权限
     */
    public boolean checkRootPermission() {
        return this.isRoot();
    }

    /**
     * 使用 id 命令检查是否存在ROOT权限
     * @return ROOT权限状态
     */
    public boolean isRoot() {
        MLog.i(ShellUtils.TAG, "Call isRoot method");
        final ShellUtils shellUtils = ShellUtils.newInstance();
        // Runs su -c id under plain sh with a 15 s timeout on a fresh instance, so this instance's
        // exec lock is not needed.
        final String result = shellUtils.execJniCmd("su -c id", 15);
        // Looks for uid=0 in the lowercased stdout: output such as "uid=0(root) gid=0(root)" gives
        // true, while null or any output without it gives false.
        return (result != null) && result.toLowerCase(Locale.getDefault()).contains("uid=0");
    }

    // ---------Java 实现Shell -------------------------

    public class CommandResult {
        /**
         * 执行正常返回的值
         */
        public static final int OK = 0;

        /**
         * The shell's exit code, or -1 when the batch was empty or the exit was never reached, for
         * example after an exception.
         */
        public int result;
        /**
         * Non-blank stdout lines, each ending in a newline.
         */
        public String successMsg;
        /**
         * Non-blank stderr lines; exec fills this only on a non-zero exit.
         */
        public String errorMsg;

        public CommandResult(final int result) {
            super();
            this.result = result;
        }

        public CommandResult(final int result, final String successMsg, final String errorMsg) {
            super();
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        /**
         * Prefers successMsg even when it is empty: a shell that prints nothing to stdout leaves
         * "" there, so msg() returns "" rather than errorMsg.
         */
        public String msg() {
            return (this.successMsg == null) ? (this.errorMsg == null ? "" : this.errorMsg) : this.successMsg;
        }

        @Override
        public String toString() {
            return "-----------CommandResult-----------| result:" + this.result + "|successMsg:" + this.successMsg
                    + "|errorMsg:" + this.errorMsg;
        }
    }

    public CommandResult exec(final String command) {
        return this.exec(new String[] {command}, false, true, DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final String command, final int timeoutSecond) {
        MLog.w(ShellUtils.TAG, "Execute command:" + command);
        return this.exec(new String[] {command}, false, true, timeoutSecond);
    }

    public CommandResult exec(final String command, final boolean isRoot) {
        return this.exec(new String[] {command}, isRoot, true, DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final String command, final boolean isRoot, final int timeOutSecond) {
        return this.exec(new String[] {command}, isRoot, true, timeOutSecond);
    }

    /**
     * A null list becomes a null array, which the main exec answers with result -1 and no
     * messages.
     */
    public CommandResult exec(final List<String> commands, final boolean isRoot) {
        return this.exec(commands == null ? null : commands.toArray(new String[] {}), isRoot, true, DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final String[] commands, final boolean isRoot) {
        return this.exec(commands, isRoot, true, DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final String command, final boolean isRoot, final boolean isNeedResultMsg) {
        return this.exec(new String[] {command}, isRoot, isNeedResultMsg, DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final String command, final boolean isRoot, final boolean isNeedResultMsg,
            final int timeOutSecond) {
        return this.exec(new String[] {command}, isRoot, isNeedResultMsg, timeOutSecond);
    }

    public CommandResult exec(final List<String> commands, final boolean isRoot, final boolean isNeedResultMsg) {
        return this.exec(commands == null ? null : commands.toArray(new String[] {}), isRoot, isNeedResultMsg,
                DEFAULT_WAIT_TIME);
    }

    public CommandResult exec(final List<String> commands, final boolean isRoot, final boolean isNeedResultMsg,
            final int timeOutSecond) {
        return this.exec(commands == null ? null : commands.toArray(new String[] {}), isRoot, isNeedResultMsg,
                timeOutSecond);
    }

    /**
     * 执行shell命令
     *
     * @param commands       命令列表
     * @param isRoot          是否以root模式运行
     * @param isNeedResultMsg 是否需要结果消息
     * @param timeOutSecond timeout
     * @return <ul>
     * <li>if {@link CommandResult#result} is -1, there is exception.</li>
     * </ul>
     */
    public CommandResult exec(final String[] commands, final boolean isRoot, final boolean isNeedResultMsg,
            final int timeOutSecond) {
        return this.exec(commands, isRoot, isNeedResultMsg, timeOutSecond, null);
    }

    /**
     * 执行命令
     *
     * @param command  命令
     * @param isRoot    是否是用 root 权限执行
     * @param isNeedResultMsg 是否导出执行的消息
     * @param listener 执行过程中的信息监听器
     * @return 执行结果
     */
    public CommandResult exec(final String command, final boolean isRoot, final boolean isNeedResultMsg,
            final int timeOutSecond, final ShellExecMsgListener listener) {
        return this.exec(new String[] {command}, isRoot, isNeedResultMsg, timeOutSecond, listener);
    }

    /**
     * 执行命令
     * @param commands 命令
     * @param isRoot 是否需要最高权限
     * @param isNeedResultMsg 是否要返回结果消息
     * @param timeOutSecond 命令超时时间 , 当 timeOutSecond 小于零时，采用默认值
     * @param listener 执行过程的监听者
     * @return 执行的结果。 {@link CommandResult}
     */
    public synchronized CommandResult exec(final String[] commands, final boolean isRoot,
            final boolean isNeedResultMsg, final int timeOutSecond, final ShellExecMsgListener listener) {
        // The method is synchronized, so calls on one instance run one batch at a time. result
        // stays -1 unless the shell's exit is waited for.
        int result = -1;
        // An empty or null batch never starts a shell.
        if ((commands == null) || (commands.length == 0)) {
            return new CommandResult(result, null, null);
        }

        Process process = null;

        WatchThread watchThread = null;
        WaitThread waitThread = null;
        Future<?> watchTask = null;
        Future<?> waitTask = null;
        DataOutputStream stdin = null;
        StringBuffer succeedMsg = null;
        StringBuffer errorMsg = null;
        try {

            // The program started is just su or sh; the commands reach it through its stdin rather
            // than as arguments.
            process = Runtime.getRuntime().exec(isRoot ? ShellUtils.COMMAND_SU : ShellUtils.COMMAND_SH);
            stdin = new DataOutputStream(process.getOutputStream());

            for (final String command : commands) {
                if (command == null) {
                    continue;
                }
                // getBytes uses the platform default charset; null entries are skipped, and each
                // command gets its own newline so the shell runs it as a separate line.
                stdin.write(command.getBytes());
                stdin.writeBytes(ShellUtils.COMMAND_LINE_END);
                MLog.i("Execut command:" + command);
            }

            // The trailing exit ends the shell after the last command, which closes its stdout and
            // stderr so both readers reach end of stream.
            stdin.writeBytes(ShellUtils.COMMAND_EXIT);
            stdin.flush();

            watchThread = new WatchThread(process, listener);
            MLog.d("---------------------- start watch");
            // Both helpers extend Thread but are only submitted as tasks to the pool and are never
            // started on their own.
            watchTask = ShellUtils.executorService.submit(watchThread);
            MLog.d("---------------------- started watch");
            MLog.d("---------------------- process.waitFor()");
            waitThread = new WaitThread(process);
            waitTask = ShellUtils.executorService.submit(waitThread);

            int timeout = 0;
            final long lastTime = System.currentTimeMillis();
            int timeoutSecond = timeOutSecond;

            if (timeoutSecond < 0) {
                timeoutSecond = ShellUtils.DEFAULT_WAIT_TIME;
            }

            // Example: a timeOutSecond of 5 allows 50 ticks of 100 ms. A timeout of 0 skips the
            // loop, so unless the watcher is already complete, stopRead kills the shell at once.
            while ((watchThread.isComplete == false) && (timeout < timeoutSecond * 10)) {
                // Once waitFor() is running, the watcher is told to stop looping after its current
                // drain of stdout. It then waits for the end of stderr and marks itself complete.
                if (waitThread.isWaitedStarted == true) {
                    watchThread.setOver(true);
                }
                try {
                    Thread.sleep(100);
                    timeout++;
                } catch (final InterruptedException e) {
                    MLog.d("Thread 失败");
                    // Recount the elapsed time in 100 ms steps
                    timeout = (int) (System.currentTimeMillis() - lastTime) / 100;
                }
            }

            if (watchThread.isComplete == false) {
                MLog.d("执行指令超时(J)" + commands[0]);
            }

            // If the watcher completed this does nothing; otherwise it marks it complete, destroys
            // the process and closes the stdout reader, and getStream then returns whatever lines
            // were buffered so far.
            watchThread.stopRead();
            succeedMsg = watchThread.getStream();

            // The shell may close its streams a moment before it exits, so this waits for its
            // exit. After a timeout stopRead has killed it, and the result is not 0.
            result = process.waitFor();

            // Stderr is taken only on a non-zero exit and reaches the listener as one string,
            // after all stdout lines were passed line by line.
            if (result != 0) {
                errorMsg = watchThread.getErrorStr();
                if (listener != null) {
                    listener.outPut(errorMsg.toString());
                }
            }

            if (result == 0) {
                MLog.i("命令执行成功：");
                MLog.i(succeedMsg == null ? "No succeed Msg" : succeedMsg.toString());
                MLog.e(errorMsg == null ? "No Err msg!" : errorMsg.toString());
            } else {
                MLog.e("命令执行失败：");
                MLog.e(errorMsg == null ? "No Err msg!" : errorMsg.toString());
                MLog.i(succeedMsg == null ? "No succeed Msg" : succeedMsg.toString());
            }

        } catch (final IOException e) {
            // Exceptions are logged, not rethrown; result keeps -1 if waitFor had not returned,
            // and messages stay null unless already set.
            MLog.e(ShellUtils.TAG, e.getMessage(), e);
        } catch (final Exception e) {
            MLog.e(ShellUtils.TAG, e.getMessage(), e);
        } finally {
            try {
                if (stdin != null) {
                    // Closing stdin comes first, before the helper tasks are cancelled and the
                    // process is destroyed.
                    stdin.close();
                }
                // Both helpers run on the executor, so the pool threads running them are
                // interrupted through their tasks.
                if ((watchTask != null) && !watchTask.isDone()) {
                    watchThread.setOver(true);
                    watchThread.isComplete = true;
                    watchTask.cancel(true);
                }
                if ((waitTask != null) && !waitTask.isDone()) {
                    waitTask.cancel(true);
                }
            } catch (final IOException e) {
                MLog.e(ShellUtils.TAG, e.getMessage(), e);
            }

            if (process != null) {
                // destroy is called even after a normal exit.
                process.destroy();
            }
        }

        // The StringBuffers are turned into Strings here, so callers get fixed text that later
        // pool activity cannot change.
        return new CommandResult(result,
                succeedMsg == null ? null : succeedMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    public interface ShellExecMsgListener {
        /**
         *
         * @param msg shell 导出消息
         */
        void outPut(String msg);
    }

    /**
     * Reads the shell's stdout on a pool thread, appending non-blank lines to buffer and passing
     * each to the listener, while a nested task drains stderr into errBuffer. It counts as
     * complete only after stdout ends with over set and stderr has been read through, or when
     * stopRead or exec's finally forces the flag.
     */
    private class WatchThread extends Thread {

        private Process process;
        /**
         * Set by exec once waitFor is running, or by stopRead; the read loop checks it only after
         * stdout has no more lines.
         */
        private volatile boolean over;
        private InputStreamReader reader;
        /**
         * Polled by exec's timeout loop; volatile so the write from the pool thread is seen there.
         */
        public volatile boolean isComplete = false;

        private StringBuffer buffer = null;
        private StringBuffer errBuffer = null;
        private ShellExecMsgListener listener = null;
        private Scanner scanner = null;
        private InputStream inputStream = null;

        public WatchThread(final Process process, final ShellExecMsgListener listener) {
            this.process = process;
            this.over = false;
            this.listener = listener;
        }

        @Override
        public void run() {
            Future<?> errTask = null;
            try {
                if (this.process == null) {
                    // Returning here leaves isComplete false, so exec would poll until its
                    // timeout.
                    return;
                }

                this.inputStream = this.process.getInputStream();
                this.reader = new InputStreamReader(this.inputStream);
                this.scanner = new Scanner(this.reader);
                this.buffer = new StringBuffer();
                // Stderr is drained on the executor while stdout is read, so a command that
                // writes much to stderr cannot fill that pipe and stall.
                this.errBuffer = new StringBuffer();
                errTask = ShellUtils.executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        final Scanner errScanner = new Scanner(WatchThread.this.process.getErrorStream());
                        while (errScanner.hasNextLine()) {

                            final String line = errScanner.nextLine();
                            // Blank or whitespace-only stderr lines are dropped; each kept line
                            // gets its own newline.
                            if (line.trim().isEmpty()) {
                                continue;
                            }
                            WatchThread.this.errBuffer.append(line).append("\n");
                        }
                        errScanner.close();
                    }
                });
                // Once stdout has ended, hasNextLine returns false at once, so this outer loop
                // spins until over is set.
                do {
                    if (this.process == null) {
                        this.isComplete = true;
                        break;
                    }
                    while (this.scanner.hasNextLine()) {
                        final String line = this.scanner.nextLine();
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        this.buffer.append(line).append("\n");
                        if (this.listener != null) {
                            // The listener is called on the pool thread, once per non-blank stdout
                            // line, as it is read.
                            this.listener.outPut(line);
                        }
                    }
                } while (!this.over);
            } catch (final IllegalStateException ex) {
                // A Scanner fault is logged, and the run still goes on to wait for stderr.
                MLog.e(ShellUtils.TAG, ex.getMessage(), ex);
            }

            // Stderr is read to its end before the watcher completes.
            try {
                errTask.get();
            } catch (final Exception e) {
                MLog.e(e);
            }

            // If the loop ended through the exception before over was set, isComplete stays false
            // and exec polls until its timeout.
            if (this.over) {
                this.isComplete = true;
            }
        }

        public void setOver(final boolean over) {
            this.over = over;
        }

        public StringBuffer getStream() {
            return this.buffer;
        }

        public StringBuffer getErrorStr() {
            return this.errBuffer;
        }

        public void stopRead() {
            // Acts only once: after isComplete is set, further calls do nothing.
            if (!this.isComplete) {
                this.isComplete = true;
                this.setOver(true);
                if (this.process != null) {
                    this.process.destroy();
                }
                if (this.reader != null) {
                    try {
                        this.reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Blocks on the shell's exit on a pool thread only so exec can see that waiting has begun;
     * exec reads the exit code with its own waitFor.
     */
    private class WaitThread extends Thread {
        private Process process = null;
        public volatile boolean isWaitedStarted = false;

        public WaitThread(final Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            if (this.process != null) {
                try {
                    // Set before waitFor blocks, so the flag means waiting has begun, not that the
                    // shell has exited.
                    this.isWaitedStarted = true;
                    this.process.waitFor();
                } catch (final InterruptedException e) {
                    // exec's finally cancels this task with interruption when it is not done, and
                    // that interruption ends up here.
                    MLog.e(e);
                }
            }
            // This Thread has no target Runnable, so Thread.run does nothing here.
            super.run();
        }
    }

}
