/*
 * Handles each ACRA crash report by flagging a fatal error in BaseApplication and passing report
 * data to UniversalLogTracker.
 */
package com.zenneto.ford;

import android.content.Context;

import com.zenneto.lib.logtracker.UniversalLogTracker;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class BaseReportSender implements ReportSender {

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        BaseApplication.IS_FATAL_ERROR_OCCURED = true;
        // The tracker is called once per report field, so for every field other than STACK_TRACE
        // it receives null.
        for (int i = 0; i < report.keySet().size(); i++) {

            // Extract exception report from ACRA report
            // which is located under STACK_TRACE

            String exceptionReport = null;

            ReportField field = ((ReportField) report.keySet().toArray()[i]);
            if (field == ReportField.STACK_TRACE)
                exceptionReport = report.get(report.keySet().toArray()[i]);

            // Send report to Tracker Database
            UniversalLogTracker.exceptionFailTracker(context, exceptionReport);
        }
    }
}
