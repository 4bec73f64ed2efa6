/*
 * Builds the whole configuration from one XML file by walking direct children of the root: filter
 * steps, units, and for each unit its sources, barcode patterns, classes, class sets and actions.
 * Optional attributes take a default only when they are absent; an attribute that is present but
 * empty is used as written. Missing or malformed enum and number values make read throw, so one
 * bad entry fails the whole read.
 */
package com.valdador.barcodereader.config;

import com.valdador.barcodereader.Action;
import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.PageInClass;
import com.valdador.barcodereader.Unit;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.image.FilterDefinition;
import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.boundary.BoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.BarcodeBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.LastPageBoundaryCondition;
import com.valdador.barcodereader.classify.index.support.BarcodeIndex;
import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.Filename;
import com.valdador.barcodereader.file.Resize;
import com.valdador.barcodereader.file.SourceDirectory;
import com.valdador.barcodereader.file.action.MoveAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the XML configuration file. Attributes left out take their defaults and absent lists are
 * empty; paths are taken as written.
 */
public class ConfigurationReader {

    public static Configuration read(String configPath) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configPath))
                .getDocumentElement();
        Filters filters = new Filters();
        // Several filters elements are merged in document order into one list of steps, and each
        // step keeps its filters in order.
        for (Element filtersElement : children(root, "filters")) {
            for (Element step : children(filtersElement, "step")) {
                // A filter's type must name a FilterType constant or valueOf throws; its value is
                // null when the attribute is absent.
                filters.addStep(map(children(step, "filter"), filter -> new FilterDefinition(
                        FilterDefinition.FilterType.valueOf(filter.getAttribute("type")), attribute(filter, "value", null))));
            }
        }
        // working-threads defaults to 1 when absent; a non-numeric value throws
        // NumberFormatException.
        return new Configuration(map(children(root, "unit"), ConfigurationReader::readUnit),
                Integer.parseInt(attribute(root, "working-threads", "1")), filters);
    }

    private static Unit readUnit(Element element) {
        Unit unit = new Unit();
        unit.setName(element.getAttribute("name"));
        // classify-method and page-in-class have no default: a missing attribute reads as an empty
        // string, which valueOf rejects.
        unit.setClassifyMethod(ClassifyMethod.valueOf(element.getAttribute("classify-method")));
        unit.setPageInClass(PageInClass.valueOf(element.getAttribute("page-in-class")));
        unit.setMultipleBarcodeTypes(Boolean.parseBoolean(attribute(element, "multiple-barcode-types", "false")));
        unit.setSources(map(children(element, "source"), source -> new SourceDirectory(
                new File(source.getAttribute("directory")), pattern(source, "pattern"),
                Boolean.parseBoolean(attribute(source, "recursive", "false")))));
        // types is split on whitespace, so "QR_CODE CODE_128" gives two types; each must match a
        // BarcodeType constant exactly.
        unit.setBarcodePatterns(map(children(element, "barcode"), barcode -> new BarcodePattern(
                barcode.getAttribute("name"), pattern(barcode, "pattern"),
                Boolean.parseBoolean(attribute(barcode, "skip-next-identical", "false")),
                Arrays.stream(StringUtils.split(barcode.getAttribute("types"))).map(BarcodeType::valueOf)
                        .toArray(BarcodeType[]::new))));
        // Classes and class sets are read separately; a class nested inside a class set is not
        // added to the unit's own classes.
        unit.setClasses(map(children(element, "class"), ConfigurationReader::readClass));
        unit.setClassSets(map(children(element, "class-set"), ConfigurationReader::readClassSet));
        unit.setSuccessActions(readActions(element, "success-actions"));
        unit.setErrorActions(readActions(element, "error-actions"));
        return unit;
    }

    private static DocumentClass readClass(Element element) {
        DocumentClass documentClass = new DocumentClass(element.getAttribute("name"));
        documentClass.setBoundary(readBoundary(element));
        children(element, "index").forEach(index -> documentClass.addIndex(readIndex(index)));
        // When there are several destination elements, the last one read is kept, because each
        // call replaces the previous destination.
        children(element, "destination").forEach(destination -> documentClass.setDestination(readDestination(destination)));
        return documentClass;
    }

    private static DocumentClassSet readClassSet(Element element) {
        DocumentClassSet documentClassSet = new DocumentClassSet(element.getAttribute("name"));
        documentClassSet.setBoundary(readBoundary(element));
        children(element, "index").forEach(index -> documentClassSet.addIndex(readIndex(index)));
        children(element, "class").forEach(documentClass -> documentClassSet.addDocumentClass(readClass(documentClass)));
        return documentClassSet;
    }

    private static Boundary readBoundary(Element element) {
        Boundary boundary = new Boundary();
        // Conditions from all boundary elements are combined; with no boundary element the
        // boundary is empty but never null.
        for (Element boundaryElement : children(element, "boundary")) {
            children(boundaryElement, "start").forEach(start -> boundary.addStartCondition(readCondition(start)));
            children(boundaryElement, "end").forEach(end -> boundary.addEndCondition(readCondition(end)));
        }
        return boundary;
    }

    private static BoundaryCondition readCondition(Element element) {
        // Only the exact type last-page selects the last-page condition; any other or missing type
        // builds a barcode condition.
        if ("last-page".equals(element.getAttribute("type"))) {
            return new LastPageBoundaryCondition();
        }
        // For barcode conditions the shift defaults to 0, and the end is inclusive unless
        // inclusive is written as something other than true.
        return new BarcodeBoundaryCondition(element.getAttribute("barcode"),
                Integer.parseInt(attribute(element, "modifier", "0")),
                Boolean.parseBoolean(attribute(element, "inclusive", "true")));
    }

    private static BarcodeIndex readIndex(Element element) {
        return new BarcodeIndex(element.getAttribute("name"), element.getAttribute("barcode"));
    }

    private static List<Action> readActions(Element unit, String name) {
        List<Action> actions = new ArrayList<>();
        for (Element actionsElement : children(unit, name)) {
            // Only move children become actions and other child elements are ignored; several
            // action elements of the same name are merged in order.
            children(actionsElement, "move").forEach(move -> actions.add(new MoveAction(readDestination(move))));
        }
        return actions;
    }

    private static Destination readDestination(Element element) {
        Destination destination = new Destination();
        destination.setDirectory(new File(element.getAttribute("directory")));
        // An empty or absent filename-pattern gives no pattern, rather than a pattern matching
        // everything.
        destination.setFilename(new Filename(element.getAttribute("filename"), pattern(element, "filename-pattern"),
                element.getAttribute("filename-mask")));
        // Destinations are flat and keep pages together unless told otherwise.
        destination.setFlat(Boolean.parseBoolean(attribute(element, "flat", "true")));
        destination.setSplitPages(Boolean.parseBoolean(attribute(element, "split-pages", "false")));
        // Resize is optional and the last resize element wins; scale and compression must both be
        // present and numeric, or parseFloat throws.
        children(element, "resize").forEach(resize -> destination.setResize(new Resize(
                Float.parseFloat(resize.getAttribute("scale")), Float.parseFloat(resize.getAttribute("compression")))));
        return destination;
    }

    private static Pattern pattern(Element element, String name) {
        String pattern = element.getAttribute(name);
        // An invalid expression throws PatternSyntaxException while the file is read.
        return pattern.isEmpty() ? null : Pattern.compile(pattern);
    }

    private static String attribute(Element element, String name, String defaultValue) {
        // Uses hasAttribute because getAttribute cannot tell an absent attribute from an empty
        // one; only absence triggers the default.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        // Only direct child elements are collected, in document order; text, comments and deeper
        // descendants are skipped, unlike with getElementsByTagName.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static <T> List<T> map(List<Element> elements, Function<Element, T> reader) {
        // Keeps element order, so configuration order decides the order of units, patterns,
        // classes and actions.
        return elements.stream().map(reader).collect(Collectors.toList());
    }
}
