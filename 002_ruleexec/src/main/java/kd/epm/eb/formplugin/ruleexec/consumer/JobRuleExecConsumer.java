/*
 * Wraps one rule-execution command as a Runnable so that a thread pool can run it, and run just
 * calls the command's doExecute on the worker thread.
 */
package kd.epm.eb.formplugin.ruleexec.consumer;

import kd.epm.eb.formplugin.ruleexec.command.RuleExecCommand;

/**
 * 规则执行线程池中的任务：执行一个方案的命令。
 */
public class JobRuleExecConsumer implements Runnable {

    private final RuleExecCommand command;

    public JobRuleExecConsumer(RuleExecCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        command.doExecute();
    }
}
