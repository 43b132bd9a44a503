/*
 * Turns a Groovy build script into a syntax tree and walks its top-level statements with one
 * visitor that fills a single BuildModel. The visitor keeps a stack of enclosing closure-block
 * names. A call made directly inside a dependencies or constraints block becomes an
 * ExternalDependency tagged with that block path. String assignments in ext blocks, to ext
 * properties or in declarations become Property entries.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.model.Version;

import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.ast.CodeVisitorSupport;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ClosureExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.GStringExpression;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.TupleExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;

/**
 * Reads the external dependencies, constraints and properties that a Groovy build file declares,
 * from its syntax tree; the build is not run. Dependencies are taken in string notation
 * ({@code 'group:name:version:classifier@extension'}) or map notation, with an optional
 * {@code version { strictly/require/prefer/reject }} block; properties from {@code ext { a = '1' }},
 * {@code ext.a = '1'} and {@code def a = '1'}. A value naming a variable is kept as {@code $name},
 * and a string with placeholders as written.
 */
public class GroovyBuildFileReader
{
  /**
   * Compiling only to the conversion phase builds the tree without resolving classes or running
   * anything. A syntax error surfaces from compile as Groovy's unchecked compilation exception,
   * not as IOException.
   */
  public BuildModel read(final File file) throws IOException {
    final String text;
    try (InputStream in = new TFileInputStream(file)) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    final CompilationUnit unit = new CompilationUnit();
    unit.addSource(file.getName(), text);
    unit.compile(Phases.CONVERSION);
    final BuildModel model = new BuildModel();
    // One source yields one module, and only its script statements are walked, so methods declared
    // in the script are never visited.
    unit.getAST().getModules().get(0).getStatementBlock().visit(new Visitor(model));
    return model;
  }

  /**
   * Named arguments such as group: 'g', name: 'n' arrive as a single map expression in first
   * place, which is what map notation checks for.
   */
  private static List<Expression> arguments(final MethodCallExpression call) {
    return ((TupleExpression) call.getArguments()).getExpressions();
  }

  /**
   * '1.2' gives "1.2", and a GString gives its text with placeholders. A number, a boolean or any
   * other expression gives null, which callers treat as no value.
   */
  private static String literal(final Expression expression) {
    if (expression instanceof ConstantExpression && ((ConstantExpression) expression).getValue() instanceof String) {
      return (String) ((ConstantExpression) expression).getValue();
    }
    return expression instanceof GStringExpression ? expression.getText() : null;
  }

  /**
   * version: libVersion gives "$libVersion", while a chain such as libs.foo falls through to
   * literal and gives null.
   */
  private static String value(final Expression expression) {
    return expression instanceof VariableExpression ? "$" + expression.getText() : literal(expression);
  }

  private static final class Visitor
      extends CodeVisitorSupport
  {
    private final BuildModel model;

    /**
     * Names of the blocks (method calls taking a closure) that enclose the visited code.
     */
    private final Deque<String> path = new ArrayDeque<>();

    private Visitor(final BuildModel model) {
      this.model = model;
    }

    /**
     * Three cases are checked in order. A call directly inside dependencies or constraints, with
     * arguments and no leading closure, is read as a dependency and not walked further. Otherwise
     * a call ending in a closure is a block: its name is pushed, only the closure body is walked,
     * then the name is popped. Anything else goes to the base visitor, which reaches nested calls
     * and assignments.
     */
    @Override
    public void visitMethodCallExpression(final MethodCallExpression call) {
      final List<Expression> args = arguments(call);
      final String name = call.getMethodAsString();
      final boolean closure = !args.isEmpty() && args.get(args.size() - 1) instanceof ClosureExpression;
      // Only the innermost block counts, and matches needs the whole name. A no-argument call such
      // as mavenCentral() never qualifies.
      if (name != null && (path.peekLast() != null && path.peekLast().matches("dependencies|constraints")) &&
          !args.isEmpty() && !(args.get(0) instanceof ClosureExpression)) {
        final ExternalDependency dependency = dependency(name, args, closure);
        if (dependency != null) {
          model.getDependencies().add(dependency);
        }
      }
      else if (name != null && closure) {
        // Push and pop bracket the walk, so statements after the block see the outer path again.
        // Inside allprojects { dependencies { ... } } the path holds both names.
        path.addLast(name);
        ((ClosureExpression) args.get(args.size() - 1)).getCode().visit(this);
        path.removeLast();
      }
      else {
        super.visitMethodCallExpression(call);
      }
    }

    /**
     * Only = with a string or GString on the right counts, so a = b or a = 1 is ignored. A
     * variable qualifies when declared, as in def a = '1' (the base visitor routes declarations
     * here), or when it sits inside an ext block. A property qualifies when its owner is ext or
     * ends in .ext, for example rootProject.ext.a.
     */
    @Override
    public void visitBinaryExpression(final BinaryExpression expression) {
      final Expression left = expression.getLeftExpression();
      final String value = literal(expression.getRightExpression());
      if ("=".equals(expression.getOperation().getText()) && value != null) {
        if (left instanceof VariableExpression &&
            (expression instanceof DeclarationExpression || "ext".equals(path.peekLast()))) {
          model.getProperties().add(new Property(left.getText(), value));
        }
        else if (left instanceof PropertyExpression &&
            ((PropertyExpression) left).getObjectExpression().getText().matches("(.*\\.)?ext")) {
          model.getProperties().add(new Property(((PropertyExpression) left).getPropertyAsString(), value));
        }
      }
      super.visitBinaryExpression(expression);
    }

    private ExternalDependency dependency(final String configuration, final List<Expression> args,
                                          final boolean closure)
    {
      // The block path is joined with dots, for example "allprojects.dependencies.constraints".
      final ExternalDependency dependency = new ExternalDependency(configuration, String.join(".", path));
      if (args.get(0) instanceof MapExpression) {
        // Unknown keys are ignored, absent keys stay unset, and variable values keep their $name
        // form, the version included.
        for (MapEntryExpression entry : ((MapExpression) args.get(0)).getMapEntryExpressions()) {
          final String value = value(entry.getValueExpression());
          switch (entry.getKeyExpression().getText()) {
            case "group" -> dependency.setGroup(value);
            case "name" -> dependency.setName(value);
            case "version" -> dependency.setVersion(value == null ? null : new Version(value));
            case "classifier" -> dependency.setClassifier(value);
            case "ext" -> dependency.setExtension(value);
            default -> {
            }
          }
        }
      }
      else {
        // Only literals are read here, so libs.foo or project(':x') yields null and the call is
        // skipped.
        String notation = literal(args.get(0));
        if (notation == null) {
          return null;
        }
        // 'g:n:1.0:jdk8@zip' gives extension "zip" and leaves 'g:n:1.0:jdk8' for the split.
        final int at = notation.indexOf('@');
        if (at >= 0) {
          dependency.setExtension(notation.substring(at + 1));
          notation = notation.substring(0, at);
        }
        // The -1 limit keeps empty fields, so 'g:n::jdk8' gives classifier "jdk8" and no version.
        // Fields past the fourth are ignored.
        final String[] parts = notation.split(":", -1);
        if (parts.length < 2) {
          return null;
        }
        dependency.setGroup(parts[0]);
        dependency.setName(parts[1]);
        if (parts.length > 2 && !parts[2].isEmpty()) {
          dependency.setVersion(new Version(parts[2]));
        }
        if (parts.length > 3) {
          dependency.setClassifier(parts[3]);
        }
      }
      // The closure replaces the notation's version only when it names strictly, require or
      // prefer. A closure holding only excludes keeps the notation's version.
      if (closure) {
        final Version version = richVersion((ClosureExpression) args.get(args.size() - 1));
        if (version != null) {
          dependency.setVersion(version);
        }
      }
      return dependency;
    }

    /**
     * The rich version that a dependency's closure declares; its value is the strict, else the
     * required, else the preferred version.
     */
    private static Version richVersion(final ClosureExpression closure) {
      // Every one-argument call anywhere in the body is collected by method name, and a later call
      // overwrites an earlier one. Calls with several arguments, like reject '1.1', '1.2', are
      // left out.
      final Map<String, String> parts = new HashMap<>();
      closure.getCode().visit(new CodeVisitorSupport()
      {
        @Override
        public void visitMethodCallExpression(final MethodCallExpression call) {
          final List<Expression> args = arguments(call);
          if (args.size() == 1 && value(args.get(0)) != null) {
            parts.put(call.getMethodAsString(), value(args.get(0)));
          }
          super.visitMethodCallExpression(call);
        }
      });
      // With strictly '[1.0,2.0[' and prefer '1.5', the value is '[1.0,2.0[' and prefer is still
      // kept below. A closure holding only reject gives null, so the caller keeps the notation's
      // version.
      final String value = parts.getOrDefault("strictly", parts.getOrDefault("require", parts.get("prefer")));
      if (value == null) {
        return null;
      }
      final Version version = new Version(value);
      version.setStrictly(parts.get("strictly"));
      version.setRequire(parts.get("require"));
      version.setPrefer(parts.get("prefer"));
      version.setReject(parts.get("reject"));
      return version;
    }
  }
}
