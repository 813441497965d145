// Stand-in for the host platform's log factory: writes to standard error, "{}" placeholders filled in order.
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getSimpleName());
    }

    static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        public void info(String msg) {
            write("INFO", msg, (Object[]) null);
        }

        public void info(String format, Object... args) {
            write("INFO", format, args);
        }

        public void warn(String msg, Throwable t) {
            write("WARN", msg, t);
        }

        public void error(String msg, Throwable t) {
            write("ERROR", msg, t);
        }

        private void write(String level, String format, Object... args) {
            StringBuilder sb = new StringBuilder();
            int n = args == null ? 0 : args.length;
            Throwable t = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[n - 1] : null;
            int used = 0;
            String f = String.valueOf(format);
            int from = 0;
            int at;
            while ((at = f.indexOf("{}", from)) >= 0 && used < n - (t != null ? 1 : 0)) {
                sb.append(f, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(f.substring(from));
            String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
            synchronized (System.err) {
                System.err.println(time + " " + level + " [" + Thread.currentThread().getName() + "] " + name + " - " + sb);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }
    }
}
