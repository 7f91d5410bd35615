/*
 * Runs one of two callbacks from a k40 job to an in1 request, chosen by the action code. Both
 * branches first call request.a.a(), then lock the request's b monitor and then the job. They act
 * only if the job's list still holds the request paired with q50.b, and both finish with job.d()
 * whether or not they acted.
 */
package unnamed;

public final class ActionRunnable2 implements Runnable {
    public final int action;
    public final k40 owner;
    public final in1 target;

    public ActionRunnable2(k40 job, in1 request, int i) {
        this.action = i;
        this.owner = job;
        this.target = request;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                k40 job = this.owner;
                in1 request = this.target;
                request.a.a();
                // Both branches take the request lock before the job lock; keeping this order the
                // same everywhere avoids the two threads each holding one lock and waiting on the
                // other.
                synchronized (request.b) {
                    synchronized (job) {
                        // Only notify the request while it is still registered with the job.
                        if (job.a.a.contains(new i40(request, q50.b))) {
                            try {
                                // Action 0 hands job.q to request.h together with the value 5. Any
                                // failure is wrapped in qg and rethrown.
                                request.h(job.q, 5);
                            } catch (Throwable e) {
                                throw new qg(e);
                            }
                        }
                        job.d();
                    }
                }
                return;
            }
            default: {
                k40 job = this.owner;
                in1 request = this.target;
                request.a.a();
                synchronized (request.b) {
                    synchronized (job) {
                        if (job.a.a.contains(new i40(request, q50.b))) {
                            // Action 1 calls job.s.a() before passing job.s and job.o to
                            // request.i, then calls job.h with the request once the call succeeds.
                            job.s.a();
                            try {
                                request.i(job.s, job.o);
                            } catch (Throwable e) {
                                throw new qg(e);
                            }
                            job.h(request);
                        }
                        job.d();
                    }
                }
                return;
            }
        }
    }
}
