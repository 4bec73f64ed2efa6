// Stand-in of the host platform: wires the plug-in as the host does and runs its task, application or controller once.
package com.valdador.pwfl.runner;

import com.valdador.barcodereader.applications.BarcodeApp;
import com.valdador.barcodereader.applications.controllers.BarcodeController;
import com.valdador.barcodereader.scheduledtask.BarcodeReaderScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.memory.InMemoryArchive;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.component.DefinitionBuilder;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Reads the mode, loads the properties file for app and classes, fills an in-memory archive with
 * the listed document classes and builds the plug-in's Spring context over it, then runs one bean
 * and closes the context.
 */
public final class Runner {
	private static final String USAGE = "usage: task CONFIG | app PROPERTIES | classes PROPERTIES QUERY START LIMIT | types";

	private Runner() {
	}

	public static void main(String[] args) throws Exception {
		String mode = args.length > 0 ? args[0] : "";
		// Unknown or missing modes need Integer.MAX_VALUE arguments, so they fail the check below
		// with the usage text.
		int needed = switch (mode) {
			case "types" -> 1;
			case "task", "app" -> 2;
			case "classes" -> 5;
			default -> Integer.MAX_VALUE;
		};
		if (args.length < needed) {
			throw new IllegalArgumentException(USAGE);
		}
		Properties properties = new Properties();
		if (mode.equals("app") || mode.equals("classes")) {
			try (InputStream in = new FileInputStream(args[1])) {
				properties.load(in);
			}
		}
		// For task and types no file is loaded, so the archive uses target/archive and gets no
		// classes.
		InMemoryArchive archive = new InMemoryArchive(new File(properties.getProperty("archive", "target/archive")));
		for (String name : list(properties.getProperty("classes"))) {
			archive.addDocumentClass(name);
		}
		try (AnnotationConfigApplicationContext context = context(archive)) {
			switch (mode) {
				case "task" -> task(context.getBean(BarcodeReaderScheduledTask.class), args[1]);
				case "app" -> app(context.getBean(BarcodeApp.class), archive, properties);
				case "classes" -> print(context.getBean(BarcodeController.class).getDocumentClasses(args[2],
						Integer.valueOf(args[3]), Integer.valueOf(args[4])));
				default -> print(context.getBean(BarcodeController.class).getBarcodesTypes(null, null, null));
			}
		}
	}

	/** The plug-in's context as the host builds it: its Spring stereotypes, applications and scheduled tasks, with the archive. */
	public static AnnotationConfigApplicationContext context(InMemoryArchive archive) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getBeanFactory().registerSingleton("archive", archive);
		ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Application.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(ScheduledTask.class));
		scanner.scan("com.valdador.barcodereader");
		context.refresh();
		return context;
	}

	private static void task(BarcodeReaderScheduledTask task, String config) throws Exception {
		ScheduledTaskDefinitionBuilder definition = define(task, new ScheduledTaskDefinitionBuilder());
		print(definition, task.getClass());
		System.out.println("cancelable: " + definition.isCancelable());
		task.execute(config, Logger.getLogger(BarcodeReaderScheduledTask.class));
	}

	private static void app(BarcodeApp app, InMemoryArchive archive, Properties properties) throws Exception {
		ApplicationDefinitionBuilder definition = define(app, new ApplicationDefinitionBuilder());
		print(definition, app.getClass());
		System.out.println("category: " + definition.getCategory().getName() + ", icon: " + definition.getIcon()
				+ ", documentation: " + definition.getDocumentationLink());
		String script = app.getClass().getAnnotation(ComponentsFormScript.class).value();
		if (app.getClass().getClassLoader().getResource(script) == null) {
			throw new IllegalStateException("form script not found on the class path: " + script);
		}

		String processId = properties.getProperty("processId");
		String activityId = properties.getProperty("activityId");
		DocumentClass documentsClass = archive.getDocumentClass(properties.getProperty("documentsClass", ""));
		for (String path : list(properties.getProperty("documents"))) {
			DocumentDefinition document = new DocumentDefinition();
			document.setDocumentClassId(documentsClass == null ? null : documentsClass.getId());
			document.setFileName(new File(path).getName());
			document.setInputStream(new FileInputStream(path));
			document.setProcessId(processId);
			document.setActivityId(activityId);
			archive.addDocument(document);
		}

		Map<String, Object> values = new HashMap<>();
		for (var parameter : definition.getParameters()) {
			String raw = properties.getProperty(parameter.getId());
			// Each VARIABLE parameter gets a new empty Variable for the app to fill; the others
			// take the declared default when the key is absent, and otherwise are converted by
			// type, e.g. "a, ,b" as STRING_ARRAY gives [a, b].
			values.put(parameter.getId(), parameter.getType() == Types.VARIABLE ? new Variable()
					: raw == null ? parameter.getDefaultValue()
					: switch (parameter.getType()) {
						case STRING_ARRAY -> list(raw);
						case BOOLEAN -> Boolean.valueOf(raw.trim());
						default -> raw;
					});
		}
		app.execute(new ApplicationContext(processId, activityId), new Parameters(values));

		for (var parameter : definition.getParameters()) {
			if (parameter.getType() == Types.VARIABLE) {
				Object value = ((Variable) values.get(parameter.getId())).getValue();
				System.out.println(parameter.getId() + " = "
						+ (value instanceof Object[] array ? Arrays.toString(array) : value));
			}
		}
		for (WfDocument document : archive.getDocuments()) {
			String className = archive.getAll().stream().filter(c -> c.getId().equals(document.getDocumentClassId()))
					.map(DocumentClass::getName).findFirst().orElse("-");
			System.out.println("document " + document.getId() + " [" + className + "] file " + document.getFile().getId()
					+ " " + document.getFile().getFullPath() + ", " + pages(document.getFile().getFullPath()) + " page(s)");
		}
		for (InMemoryArchive.Event event : archive.getEvents()) {
			System.out.println("event " + event.type() + " on document " + event.documentId());
		}
	}

	/** Calls the component's method marked with Define, as the host does. */
	private static <B> B define(Object component, B builder) throws Exception {
		// getMethods also returns inherited public methods, and each one marked Define is invoked
		// with this builder.
		for (Method method : component.getClass().getMethods()) {
			if (method.isAnnotationPresent(Define.class)) {
				method.invoke(component, builder);
			}
		}
		return builder;
	}

	private static void print(DefinitionBuilder<?> definition, Class<?> component) {
		Translator translator = Translators.get(component);
		System.out.println(definition.getId() + ": " + text(definition.getName(), translator) + " - "
				+ text(definition.getDescription(), translator));
		for (var parameter : definition.getParameters()) {
			System.out.println("  " + parameter.getId() + " (" + parameter.getType()
					+ (parameter.isOptional() ? ", optional" : "")
					+ (parameter.getDefaultValue() == null ? "" : ", default " + parameter.getDefaultValue()) + "): "
					+ text(parameter.getName(), translator) + " - " + text(parameter.getDescription(), translator));
		}
	}

	private static void print(CountedResult<?> result) {
		System.out.println("total: " + result.getTotal());
		result.getData().forEach(System.out::println);
	}

	private static String text(String key, Translator translator) {
		return new LocalizedString(key, translator).getOptional();
	}

	private static String[] list(String text) {
		return text == null ? new String[0]
				: Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	private static int pages(String path) throws IOException {
		try (PDDocument document = PDDocument.load(new File(path))) {
			return document.getNumberOfPages();
		}
	}
}
