/*
 * Builds a call graph over the configured scan targets and returns it, together with run metrics,
 * inside a BomXrayHandler. buildCallFlowGraph runs four steps in order: it loads each existing
 * scan target into a workspace, picks entry-point methods from that workspace, generates the graph
 * with the configured algorithm, then gathers metrics. Failures in entry-point discovery and graph
 * generation surface as CallFlowGraphBuildException. Workspace creation keeps I/O failures as
 * IOException and wraps everything else. Free space in the temp directory is sampled before the
 * workspace is built and again at metrics time, so the two values can be compared.
 */
package com.telralix.insight.scanner.call.flow.analyzer.bomxray;

import com.google.common.collect.Iterators;
import com.telralix.cat.bomxray.callgraph.Callgraph;
import com.telralix.cat.bomxray.callgraph.CallgraphFactory;
import com.telralix.cat.bomxray.callgraph.EntrypointBuilder;
import com.telralix.cat.bomxray.skeleton.MethodDescriptor;
import com.telralix.cat.bomxray.skeleton.MethodName;
import com.telralix.cat.bomxray.skeleton.Qualifiers;
import com.telralix.cat.bomxray.skeleton.SkeletonMethod;
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType;
import com.telralix.cat.bomxray.skeleton.type.java.JavaString;
import com.telralix.cat.bomxray.skeleton.type.java.JavaVoidType;
import com.telralix.cat.bomxray.workspace.Workspace;
import com.telralix.cat.bomxray.workspace.WorkspaceEntry;
import com.telralix.cat.bomxray.workspace.builder.WorkspaceBuilder;
import com.telralix.cat.bomxray.container.SkeletonContainer;
import com.telralix.cat.bomxray.container.truezip.TFileContainer;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowGraphBuildException;
import com.telralix.insight.scanner.call.flow.analyzer.CallFlowGraphExtractor;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class BomXrayExtractor implements CallFlowGraphExtractor {
  private final Logger log;

  private final BomXrayRuntime bomxray;

  private final BomXrayConfiguration config;

  public BomXrayExtractor(final Logger log, final BomXrayRuntime bomxray, final BomXrayConfiguration config) {
    this.log = Objects.requireNonNull(log);
    this.bomxray = Objects.requireNonNull(bomxray);
    this.config = Objects.requireNonNull(config);
  }

  @Override
  public BomXrayHandler buildCallFlowGraph() throws IOException, CallFlowGraphBuildException {
    long start = System.currentTimeMillis();
    // Sampled before createWorkspace so it reflects the temp directory before any container is
    // opened.
    long bytesOfAvailableDiskSpaceInTempBefore = new File(System.getProperty("java.io.tmpdir")).getUsableSpace();
    Workspace workspace = createWorkspace();
    log.info("Workspace created; {} entries, {} namespaces", workspace.getEntries().size(), workspace.getNamespaces().size());
    Set<SkeletonMethod> entryPoints;
    try {
      entryPoints = discoverEntryPoints(workspace);
    }
    catch (Exception e) {
      throw new CallFlowGraphBuildException("Failed to discover entry-points", e);
    }

    // An empty entry-point set is only logged; the graph is still generated from it.
    if (entryPoints.isEmpty()) {
      log.warn("No entry-points have been discovered");
    }
    else {
      log.info("Discovered {} entry-points", entryPoints.size());
      if (log.isDebugEnabled()) {
        for (SkeletonMethod method : entryPoints) {
          log.debug("  {}", method);
        }
      }
    }
    Callgraph callgraph;
    try {
      log.info("Generating call-graph; algorithm: {}", config.getAlgorithm());
      callgraph = new CallgraphFactory().create(config.getAlgorithm(), workspace, entryPoints);
    }
    catch (Exception e) {
      throw new CallFlowGraphBuildException("Failed to generate call-graph", e);
    }
    // Counting walks every method and call, so it runs only when info logging is on and both
    // collections are non-null.
    if (log.isInfoEnabled() && callgraph.getMethods() != null && callgraph.getCalls() != null) {
      log.info("Call-graph generated; {} methods, {} callsites", Iterators.size(callgraph.getMethods().iterator()), Iterators.size(callgraph.getCalls().iterator()));
    }
    // The finish time is taken before metrics collection, so millisecondsOfRuntime excludes the
    // container scan below.
    long finish = System.currentTimeMillis();
    long timeElapsed = finish - start;
    VulnerabilitySignatureAnalysisDTO.MetricsDTO metricsDTO = calculateCallflowAnalysisMetrics(bytesOfAvailableDiskSpaceInTempBefore, workspace);
    metricsDTO.millisecondsOfRuntime = timeElapsed;
    return new BomXrayHandler(log, bomxray, callgraph, metricsDTO);
  }

  private VulnerabilitySignatureAnalysisDTO.MetricsDTO calculateCallflowAnalysisMetrics(final long bytesOfAvailableDiskSpaceInTempBefore,
                                                                                        final Workspace workspace) {

    long numberOfContainers = 0L;
    long numberOfClassFiles = 0L;
    long numberOfBytesOfContainers = 0L;
    // Collecting into a set counts each container once even when many entries share it. The
    // container whose id is "phantom", in any case, is excluded from every count.
    Set<SkeletonContainer> containers = workspace.getEntries()
            .values()
            .stream()
            .map(WorkspaceEntry::getContainer)
            .filter(container -> !"phantom".equalsIgnoreCase(container.getId()))
            .collect(Collectors.toSet());
    for (SkeletonContainer container : containers) {
      numberOfContainers += 1;
      numberOfClassFiles += container.getClasses()
              .size();
      // Every "truezip:" occurrence is removed from the id to get the path whose data length is
      // added to the total.
      numberOfBytesOfContainers += TFileUtils.dataLength(new TFile(container.getId()
              .replace("truezip:", "")));
    }
    VulnerabilitySignatureAnalysisDTO.MetricsDTO result = new VulnerabilitySignatureAnalysisDTO.MetricsDTO();
    result.bytesOfContainers = numberOfBytesOfContainers;
    result.numberOfProcessors = Runtime.getRuntime()
            .availableProcessors();
    result.bytesOfMaxHeapSize = Runtime.getRuntime()
            .maxMemory();
    result.numberOfClassFiles = numberOfClassFiles;
    result.numberOfContainers = numberOfContainers;
    result.bytesOfAvailableDiskSpaceInTempBefore = bytesOfAvailableDiskSpaceInTempBefore;
    result.bytesOfAvailableDiskSpaceInTempAfter = new File(System.getProperty("java.io.tmpdir")).getUsableSpace();
    return result;
  }

  private Workspace createWorkspace() throws IOException, CallFlowGraphBuildException {
    try {
      log.info("Creating workspace for call-flow analysis");
      WorkspaceBuilder builder = bomxray.createWorkspaceBuilder()
          .inspector(bomxray.createClassInspector());
      log.info("Thread-count: {}", config.getThreadCount());
      builder.threadCount(config.getThreadCount());

      log.info("Adding {} scan targets", config.getScanTargets().size());
      for (String filename : config.getScanTargets()) {
        // getCanonicalFile can throw IOException, which the catch below rewraps as "Failed to
        // create workspace".
        File file = new File(filename).getCanonicalFile();
        // A missing target is logged and skipped rather than failing the build, so the workspace
        // may hold fewer containers than configured.
        if (file.exists()) {
          builder.container(new TFileContainer(file));
        }
        else {
          log.warn("Missing file; ignoring: {}", file);
        }
      }

      return builder.build();
    }
    catch(IOException e) {
      throw new IOException("Failed to create workspace", e);
    }
    catch (Exception e) {
      throw new CallFlowGraphBuildException("Failed to create workspace", e);
    }
  }

  private Set<SkeletonMethod> discoverEntryPoints(final Workspace workspace) {
    log.info("Discovering entry-points");

    List<String> namespaces = config.getApplicationNamespaces();

    EntrypointBuilder builder = new EntrypointBuilder(workspace);

    // With no namespaces, the entry points are methods that are public, static, neither abstract
    // nor synthetic, named main, and take a single String[] returning void.
    if (namespaces.isEmpty()) {
      // we were not given any namespaces, so find a main() method
      // and use it as the entry-point
      MethodName methodName = bomxray.parseMethodName("main");
      // One parameter of String with array dimension 1, and a void return type.
      MethodDescriptor methodDescriptor = new MethodDescriptor(Collections.singletonList(new JavaArrayType(JavaString.INSTANCE, 1)), JavaVoidType.INSTANCE);

      // public static void main([Ljava/lang/String;)V
      builder.setMethods(method -> {
        Qualifiers qualifiers = method.getQualifiers();
        return !qualifiers.hasAny("abstract", "synthetic")
            && qualifiers.hasAll("public", "static")
            && methodName.equals(method.getName())
            && methodDescriptor.equals(method.getDescriptor());
      });
    }
    else {
      // we were given some namespaces, use them to discover the entry-points

      builder.setEntries(entry -> {
        // This is a plain string prefix test, so namespace "com.foo" also admits classes in
        // "com.foobar". A class matching any one of the namespaces is enough.
        for (String namespace : namespaces) {
          if (startsWith(entry.getKlass().getName().getNamespace(), namespace)) {
            return true;
          }
        }
        return false;
      });

      // Within matching classes, every non-abstract, non-synthetic method becomes an entry point,
      // whatever its visibility.
      builder.setMethods(method ->
          // skip abstract and synthetic methods
          !method.getQualifiers().hasAny("abstract", "synthetic"));
    }

    return builder.build();
  }

  private boolean startsWith(@Nullable final String value, final String prefix) {
    // A class with a null namespace never matches any prefix.
    return value != null && value.startsWith(prefix);
  }
}
