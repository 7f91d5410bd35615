/*
 * One hop of a host reachability check (HostReachabilityCheck): a single ping to the host in
 * argument with TTL intValue, logged as "n. (address) time=t ms" when a router on the way or the
 * host answers, and "n.\t\t * \t" when nothing does. Hops above 30, or a cancelled check, do
 * nothing. (BackgroundTask2's type 2 in the first commit; its other jobs stay out of the build.)
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PingAttemptTask implements Runnable {

    /**
     * Ping job: ip is the host and i3 is the TTL that run checks against 30.
     */
    public PingAttemptTask(HostReachabilityCheck serviceCallBack, String ip, int i3) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        target = serviceCallBack;
        argument = ip;
        intValue = i3;
    }

    @Override
    public final void run() {
        HostReachabilityCheck reachabilityCheck = (HostReachabilityCheck) this.target;
        // intValue is the TTL, so hops above 30 or a cancelled check do nothing. Example:
        // intValue 3 sends one probe that expires at the third hop.
        if (this.intValue < 31 && !reachabilityCheck.cancelled) {
            long currentTimeMillis = System.currentTimeMillis();
            Process process;
            try {
                // arguments passed one by one so the host cannot add options
                process = Runtime.getRuntime().exec(new String[] {
                        "ping", "-n", "-c", "1", "-w", "2", "-t", String.valueOf(this.intValue), (String) this.argument});
                Intrinsics.checkNotNullExpressionValue(process, "exec(...)");
            } catch (IOException e5) {
                e5.printStackTrace();
                reachabilityCheck.appendLog("ping cmd error " + e5.getMessage());
                return;
            }
            long currentTimeMillis2 = System.currentTimeMillis();
            StringBuilder sb2 = new StringBuilder();
            // Lines are joined without separators, so the patterns below run across one
            // continuous string.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb2.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            try {
                // An interrupt is printed and ignored; destroy still runs afterwards.
                process.waitFor();
            } catch (InterruptedException e4) {
                e4.printStackTrace();
            }
            process.destroy();
            String sb3 = sb2.toString();
            Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
            // Empty output ends this hop with a network-error line that carries no hop
            // number.
            if (sb3.length() == 0) {
                reachabilityCheck.appendLog("network error");
                return;
            }
            // First form: an IPv4 address after "From ", as printed when an intermediate
            // router answers. sb4 starts with the hop number and a dot, for example "3.".
            Matcher matcher = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(sb3);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            StringBuilder sb4 = new StringBuilder(256);
            sb4.append(this.intValue);
            sb4.append(".");
            if (matcher.find()) {
                // The time is half the milliseconds between the two clock reads around
                // exec; 40 ms gives 20.
                long j = (currentTimeMillis2 - currentTimeMillis) / 2;
                String group = matcher.group();
                Intrinsics.checkNotNull(group);
                int o1 = StringsKt.indexOf(group, '(', 0, false);
                String substring = group;
                // When StringsKt.indexOf returns a non-negative index, only the text after that
                // position is kept; otherwise the whole match is used.
                if (o1 >= 0) {
                    substring = group.substring(o1 + 1);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                }
                sb4.append(" (");
                sb4.append(substring);
                sb4.append(") time=");
                sb4.append(j);
                sb4.append(" ms");
                DispatchConsumer dispatchConsumer = reachabilityCheck.logger;
                // One lock covers both the logger call and the buffer append, so concurrent
                // hops cannot interleave between them; a line looks like "3. (host)
                // time=20 ms".
                synchronized (dispatchConsumer) {
                    dispatchConsumer.onResult(sb4.toString());
                    PingOutput pingOutput = reachabilityCheck.getPingOutput();
                    if (pingOutput != null) {
                        pingOutput.buffer.append(sb4.toString());
                    }
                }
                return;
            }
            // Second form: the host named in the reply to sequence 1, meaning the target
            // itself answered; its time text is copied as printed, including "ms".
            Matcher matcher2 = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)").matcher(sb3);
            Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
            if (matcher2.find()) {
                String group2 = matcher2.group();
                Matcher matcher3 = Pattern.compile("(?<=time=).*?ms").matcher(sb3);
                Intrinsics.checkNotNullExpressionValue(matcher3, "matcher(...)");
                // If no time text is found, nothing is logged for this hop.
                if (matcher3.find()) {
                    String str2 = matcher3.group();
                    sb4.append(" (");
                    sb4.append(group2);
                    sb4.append(") time=");
                    sb4.append(str2);
                    reachabilityCheck.appendLog(sb4.toString());
                }
                return;
            }
            // When no reply line matched, the hop is logged as a star, for example "3.\t\t
            // * \t".
            sb4.append("\t\t * \t");
            reachabilityCheck.appendLog(sb4.toString());
        }
    }

    public final Object target;
    public final Object argument;
    public final int intValue;
}
