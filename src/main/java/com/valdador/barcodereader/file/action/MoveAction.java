/*
 * MoveAction moves the action's source file: it copies the file raw to the configured destination,
 * then deletes the original.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.Action;
import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.SourceFile;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MoveAction extends AbstractFileOperationAction {

    public MoveAction(Destination destination) {
        super(destination);
    }

    @Override
    public void executeAction(Action.ActionContext actionContext) throws Exception {
        SourceFile sourceFile = actionContext.getSourceFile();
        getDestination().writeRawTo(sourceFile);
        File file = new File(sourceFile.getAbsolutePath());
        // Deletion runs only after writeRawTo returns, so a failed copy throws first and the
        // source file is kept.
        FileUtils.forceDelete(file);
    }
}
