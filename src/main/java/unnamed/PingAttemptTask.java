/*
 * One hop of a host reachability check (HostReachabilityCheck): a single ping to the host in
 * field host with TTL ttl, logged as "n. (address) time=t ms" when a router on the way or the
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
     * Ping job: ip is the host and ttl is the TTL that run checks against 30.
     */
    public PingAttemptTask(HostReachabilityCheck serviceCallBack, String ip, int ttl) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        target = serviceCallBack;
        host = ip;
        this.ttl = ttl;
    }

    @Override
    public final void run() {
        HostReachabilityCheck reachabilityCheck = (HostReachabilityCheck) this.target;
        // ttl is the TTL, so hops above 30 or a cancelled check do nothing. Example:
        // ttl 3 sends one probe that expires at the third hop.
        if (this.ttl < 31 && !reachabilityCheck.cancelled) {
            long currentTimeMillis = System.currentTimeMillis();
            Process process;
            try {
                // arguments passed one by one so the host cannot add options
                process = Runtime.getRuntime().exec(new String[] {
                        "ping", "-n", "-c", "1", "-w", "2", "-t", String.valueOf(this.ttl), (String) this.host});
                Intrinsics.checkNotNullExpressionValue(process, "exec(...)");
            } catch (IOException e5) {
                e5.printStackTrace();
                reachabilityCheck.appendLog("ping cmd error " + e5.getMessage());
                return;
            }
            long currentTimeMillis2 = System.currentTimeMillis();
            StringBuilder output = new StringBuilder();
            // Lines are joined without separators, so the patterns below run across one
            // continuous string.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    output.append(line);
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
            String outputText = output.toString();
            Intrinsics.checkNotNullExpressionValue(outputText, "toString(...)");
            // Empty output ends this hop with a network-error line that carries no hop
            // number.
            if (outputText.length() == 0) {
                reachabilityCheck.appendLog("network error");
                return;
            }
            // First form: an IPv4 address after "From ", as printed when an intermediate
            // router answers. hopLine starts with the hop number and a dot, for example "3.".
            Matcher matcher = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(outputText);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            StringBuilder hopLine = new StringBuilder(256);
            hopLine.append(this.ttl);
            hopLine.append(".");
            if (matcher.find()) {
                // The time is half the milliseconds between the two clock reads around
                // exec; 40 ms gives 20.
                long halfElapsedMillis = (currentTimeMillis2 - currentTimeMillis) / 2;
                String group = matcher.group();
                Intrinsics.checkNotNull(group);
                int parenIndex = StringsKt.indexOf(group, '(', 0, false);
                String substring = group;
                // When StringsKt.indexOf returns a non-negative index, only the text after that
                // position is kept; otherwise the whole match is used.
                if (parenIndex >= 0) {
                    substring = group.substring(parenIndex + 1);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                }
                hopLine.append(" (");
                hopLine.append(substring);
                hopLine.append(") time=");
                hopLine.append(halfElapsedMillis);
                hopLine.append(" ms");
                DispatchConsumer dispatchConsumer = reachabilityCheck.logger;
                // One lock covers both the logger call and the buffer append, so concurrent
                // hops cannot interleave between them; a line looks like "3. (host)
                // time=20 ms".
                synchronized (dispatchConsumer) {
                    dispatchConsumer.onResult(hopLine.toString());
                    PingOutput pingOutput = reachabilityCheck.getPingOutput();
                    if (pingOutput != null) {
                        pingOutput.buffer.append(hopLine.toString());
                    }
                }
                return;
            }
            // Second form: the host named in the reply to sequence 1, meaning the target
            // itself answered; its time text is copied as printed, including "ms".
            Matcher matcher2 = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)").matcher(outputText);
            Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
            if (matcher2.find()) {
                String group2 = matcher2.group();
                Matcher matcher3 = Pattern.compile("(?<=time=).*?ms").matcher(outputText);
                Intrinsics.checkNotNullExpressionValue(matcher3, "matcher(...)");
                // If no time text is found, nothing is logged for this hop.
                if (matcher3.find()) {
                    String time = matcher3.group();
                    hopLine.append(" (");
                    hopLine.append(group2);
                    hopLine.append(") time=");
                    hopLine.append(time);
                    reachabilityCheck.appendLog(hopLine.toString());
                }
                return;
            }
            // When no reply line matched, the hop is logged as a star, for example "3.\t\t
            // * \t".
            hopLine.append("\t\t * \t");
            reachabilityCheck.appendLog(hopLine.toString());
        }
    }

    public final Object target;
    public final Object host;
    public final int ttl;
}
