// The Node agent of the JavaScript call-flow analysis, run as
// `node bomxray-javascript-agent.mjs jsonrpc [--debug|--trace|--quiet]` in its work directory.
// It serves JSON-RPC over stdio with Content-Length framing: `greet` answers the launch handshake, and `summer`
// parses one file and writes its scopes, as length-delimited bomxray.agent.summer.Scope messages, to a file whose
// absolute path it returns with the byte and scope counts. Stdout carries only JSON-RPC; logs go to stderr.
import fs from 'node:fs';
import path from 'node:path';
import { parse } from '@babel/parser';
import protobuf from 'protobufjs';
import * as rpc from 'vscode-jsonrpc/node.js';
import schema from '../proto/summer.proto';

const [command, ...flags] = process.argv.slice(2);
if (command !== 'jsonrpc') {
  console.error('Usage: bomxray-javascript-agent jsonrpc [--debug|--trace|--quiet]');
  process.exit(2);
}
// QUIET 0, INFO 1 (no flag), DEBUG 2, TRACE 3
const level = flags.includes('--quiet') ? 0 : flags.includes('--trace') ? 3 : flags.includes('--debug') ? 2 : 1;
const log = (at, ...message) => level >= at && console.error(...message);

const root = protobuf.parse(schema).root;
const Scope = root.lookupType('bomxray.agent.summer.Scope');
const { MODULE, BLOCK, FUNCTION, CLASS, OBJECT } = root.lookupEnum('bomxray.agent.summer.ScopeKind').values;
const { NOT_EXPORTED, EXPORTED, EXPORTED_DEFAULT } = root.lookupEnum('bomxray.agent.summer.ExportedKind').values;

const FUNCTIONS = new Set(['FunctionDeclaration', 'FunctionExpression', 'ArrowFunctionExpression', 'ObjectMethod',
  'ClassMethod', 'ClassPrivateMethod']);
const CALLS = new Set(['CallExpression', 'OptionalCallExpression', 'NewExpression']);
const SKIPPED = new Set(['loc', 'start', 'end', 'extra', 'leadingComments', 'trailingComments', 'innerComments']);

const location = (node) => node.loc && { line: node.loc.start.line, column: node.loc.start.column };
const text = (node) => node.type === 'StringLiteral' ? node.value : node.type === 'Identifier' ? node.name : undefined;
const nonBlank = (name) => (name ? String(name) : undefined);

/** Name of a non-computed (or string-keyed) property or member: `a.b`, `{b: …}`, `#b`. */
function keyName(key, computed) {
  if (key.type === 'PrivateName') return `#${key.id.name}`;
  if (computed) return key.type === 'StringLiteral' ? nonBlank(key.value) : undefined;
  return nonBlank(key.type === 'NumericLiteral' ? key.value : text(key));
}

/** The receiver of a member call as written, when it is a name or a chain of names: `a`, `this`, `a.b`. */
function receiver(node) {
  if (node.type === 'ThisExpression') return 'this';
  if (node.type.endsWith('MemberExpression')) {
    const object = receiver(node.object);
    const property = keyName(node.property, node.computed);
    return object && property && `${object}.${property}`;
  }
  return node.type === 'Identifier' ? node.name : undefined;
}

function parserOptions(file) {
  const typescript = /\.[cm]?tsx?$/.test(file);
  return {
    sourceType: 'unambiguous',
    allowReturnOutsideFunction: true,
    plugins: ['decorators-legacy', ...(typescript ? [['typescript', { dts: /\.d\.[cm]?ts$/.test(file) }]] : []),
      ...(!typescript || file.endsWith('x') ? ['jsx'] : [])],
  };
}

/** Parses the file and lists its scopes: the module (id 0) first, then every block, function, class and object. */
function scopesOf(file) {
  const ast = parse(fs.readFileSync(file, 'utf8'), parserOptions(file));
  const imports = [];
  const exports = [];
  const scopes = [{ id: 0, kind: MODULE, location: { line: 1, column: 0 }, callsites: [], bindings: [],
    module: { name: file, imports, exports } }];
  const scopeOf = new Map();
  const bind = (scope, name, target) => name && target && scope.bindings.push({ name, scopeId: target.id });
  const hoisted = (scope) => (scope.kind === BLOCK ? hoisted(scope.up) : scope);
  const open = (node, up, kind, it) => {
    const scope = { id: scopes.length, kind, parentId: up.id, location: location(node), callsites: [], bindings: [],
      up, ...it };
    scopes.push(scope);
    scopeOf.set(node, scope);
    return scope;
  };
  const exported = (parent) => parent.type === 'ExportNamedDeclaration' ? EXPORTED
    : parent.type === 'ExportDefaultDeclaration' ? EXPORTED_DEFAULT : NOT_EXPORTED;

  const visit = (node, scope, parent) => {
    if (Array.isArray(node)) return node.forEach((child) => visit(child, scope, parent));
    if (!node || typeof node.type !== 'string') return;
    let inner = scope;
    if (FUNCTIONS.has(node.type)) {
      const name = node.id ? node.id.name : node.key && keyName(node.key, node.computed);
      inner = open(node, scope, FUNCTION, { function: { name, exported: exported(parent) } });
      if (node.type === 'FunctionDeclaration' || node.key) bind(scope, name, inner);
    } else if (node.type === 'ClassDeclaration' || node.type === 'ClassExpression') {
      inner = open(node, scope, CLASS, { class: { name: node.id?.name, exported: exported(parent) } });
      if (node.type === 'ClassDeclaration') bind(scope, node.id?.name, inner);
    } else if (node.type === 'ObjectExpression') {
      inner = open(node, scope, OBJECT, { object: {} });
    } else if (node.type === 'BlockStatement' && !FUNCTIONS.has(parent.type)) {
      inner = open(node, scope, BLOCK, { block: {} });
    }
    for (const key in node) if (!SKIPPED.has(key) && node[key] && typeof node[key] === 'object') visit(node[key], inner, node);
    after(node, scope, parent);
  };

  // Bindings, callsites, imports and exports; their targets were opened while visiting the children
  const after = (node, scope, parent) => {
    switch (node.type) {
      case 'VariableDeclarator':
        if (node.id.type === 'Identifier' && node.init) {
          bind(parent.kind === 'var' ? hoisted(scope) : scope, node.id.name, scopeOf.get(node.init));
        }
        break;
      case 'AssignmentExpression': {
        const { left } = node;
        const target = scopeOf.get(node.right);
        if (left.type === 'Identifier') bind(scope, left.name, target);
        else if (left.type === 'MemberExpression' && receiver(left) !== 'module.exports') {
          const inModule = /^(module\.)?exports$/.test(receiver(left.object) ?? '');
          bind(inModule ? scopes[0] : scope, keyName(left.property, left.computed), target);
        }
        break;
      }
      case 'ObjectProperty':
      case 'ClassProperty':
      case 'ClassPrivateProperty':
        if (node.value) bind(scope, keyName(node.key, node.computed), scopeOf.get(node.value));
        break;
      case 'ImportDeclaration': {
        const source = node.source.value;
        const kind = node.importKind ?? 'value';
        if (node.specifiers.length === 0) imports.push({ source, kind });
        for (const specifier of node.specifiers) {
          if (specifier.type === 'ImportDefaultSpecifier') imports.push({ source, kind, default: specifier.local.name });
          else if (specifier.type === 'ImportNamespaceSpecifier') imports.push({ source, kind, namespace: specifier.local.name });
          else imports.push({ source, kind, named: { localName: specifier.local.name, exportName: text(specifier.imported),
            asString: specifier.imported.type === 'StringLiteral' } });
        }
        break;
      }
      case 'ExportAllDeclaration':
        exports.push({ source: node.source.value, kind: node.exportKind ?? 'value', star: true });
        break;
      case 'ExportNamedDeclaration': {
        const source = node.source?.value;
        const kind = node.exportKind ?? 'value';
        const declared = node.declaration?.declarations?.map((it) => it.id) ?? [node.declaration?.id];
        for (const id of declared) {
          if (id?.type === 'Identifier') exports.push({ kind, named: { localName: id.name, exportName: id.name } });
        }
        for (const specifier of node.specifiers) {
          if (specifier.type === 'ExportNamespaceSpecifier') exports.push({ source, kind, namespace: text(specifier.exported) });
          else if (specifier.local) exports.push({ source, kind, named: { localName: text(specifier.local),
            exportName: text(specifier.exported), asString: specifier.exported.type === 'StringLiteral' } });
        }
        break;
      }
      case 'ExportDefaultDeclaration':
        exports.push({ kind: 'value', default: scopeOf.get(node.declaration)?.id ?? 0 });
        break;
      default:
        if (CALLS.has(node.type)) call(node, scope);
    }
  };

  const call = (node, scope) => {
    const { callee } = node;
    const [first] = node.arguments;
    const specifier = first && (first.type === 'StringLiteral' ? first.value
      : first.type === 'TemplateLiteral' && first.expressions.length === 0 ? first.quasis[0].value.cooked : undefined);
    if (callee.type === 'Import' && specifier !== undefined) return imports.push({ source: specifier, kind: 'value' });
    if (callee.type === 'Identifier' && callee.name === 'require' && specifier !== undefined) {
      return imports.push({ source: specifier, require: true });
    }
    const site = { location: location(node) };
    if (callee.type === 'Identifier') site.functionName = callee.name;
    else if (callee.type.endsWith('MemberExpression') && keyName(callee.property, callee.computed)) {
      site.functionName = keyName(callee.property, callee.computed);
      site.receiver = receiver(callee.object);
    } else if (scopeOf.get(callee)?.kind === FUNCTION) site.scopeId = scopeOf.get(callee).id;
    else return;
    scope.callsites.push(site);
  };

  visit(ast.program, scopes[0], ast);
  return scopes;
}

let summaries = 0;

function summer({ filePath }) {
  log(2, `Summarizing ${filePath}`);
  let scopes;
  try {
    scopes = scopesOf(filePath);
  } catch (e) {
    throw new Error(`Cannot summarize ${filePath}: ${e.message}`);
  }
  const writer = protobuf.Writer.create();
  for (const scope of scopes) Scope.encodeDelimited(Scope.fromObject(scope), writer);
  const bytes = writer.finish();
  const summary = path.resolve(`summer-${process.pid}-${++summaries}.pb`);
  fs.writeFileSync(summary, bytes);
  log(2, `Summarized ${filePath}: ${scopes.length} scopes, ${bytes.length} bytes`);
  return { filePath: summary, byteCount: bytes.length, scopeCount: scopes.length };
}

const connection = rpc.createMessageConnection(new rpc.StreamMessageReader(process.stdin),
  new rpc.StreamMessageWriter(process.stdout));
if (level >= 3) connection.trace(rpc.Trace.Verbose, { log: (message, data) => log(3, message, data ?? '') });
connection.onRequest('greet', () => 'ready');
connection.onRequest('summer', summer);
connection.onClose(() => process.exit(0));
connection.listen();
log(1, `Agent ready; pid ${process.pid}`);
