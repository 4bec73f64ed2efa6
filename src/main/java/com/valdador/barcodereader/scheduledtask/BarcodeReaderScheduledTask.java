/*
 * BarcodeReaderScheduledTask registers a cancelable scheduled task that has one string parameter,
 * configPath. When the task runs, it hands that path to BarcodeReaderTask.readBarcodes. The id and
 * parameter id in the definition are the keys under which the scheduler stores the task, and the
 * name and description values are message keys rather than display text.
 */
package com.valdador.barcodereader.scheduledtask;

import com.valdador.barcodereader.integration.BarcodeReaderTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;

import org.apache.log4j.Logger;

@ScheduledTask
public class BarcodeReaderScheduledTask {

    @Define
    public void definition(ScheduledTaskDefinitionBuilder builder) {
        builder.id("scheduledtask-barcode-reader")
                .name("scheduledtask.barcode-reader.name")
                .description("scheduledtask.barcode-reader.desc")
                .cancelable()
                .parameter()
                .id("configPath")
                .name("scheduledtask.barcode-reader.param.config-path.name")
                .description("scheduledtask.barcode-reader.param.config-path.desc")
                .type(Types.STRING)
                .create();
    }

    /**
     * configPath arrives through the parameter declared as "configPath" in definition().
     */
    public void execute(@Param String configPath, Logger logger) {
        BarcodeReaderTask.readBarcodes(configPath);
    }
}
