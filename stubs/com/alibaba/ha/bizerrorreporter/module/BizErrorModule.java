// Stand-in for the HA (high availability) error reporter: one business error to report, filled in
// through its public fields.
package com.alibaba.ha.bizerrorreporter.module;

/**
 * A business error: its type, grouping, code, detail, three free arguments and the thread it
 * happened on.
 */
public class BizErrorModule {

    public String businessType;
    public AggregationType aggregationType;
    public String exceptionCode;
    public String exceptionDetail;
    public String exceptionArg1;
    public String exceptionArg2;
    public String exceptionArg3;
    public Thread thread;
}
