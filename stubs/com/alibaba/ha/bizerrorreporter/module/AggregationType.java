// Stand-in for the HA (high availability) error reporter: how reported errors are grouped, by
// their content or by their stack.
package com.alibaba.ha.bizerrorreporter.module;

/**
 * Grouping of business errors.
 */
public enum AggregationType {
    CONTENT,
    STACK
}
